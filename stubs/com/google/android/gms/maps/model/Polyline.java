// Stand-in for com.google.android.gms.maps.model.Polyline of Google Play services maps: a line the
// app added to the stand-in GoogleMap, which keeps it until it is removed.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;

/**
 * equals is not overridden here, so two Polyline objects are equal only when they are the same
 * object; the real class compares the lines they stand for.
 */
public final class Polyline {
    private final GoogleMap map;
    private final String id;
    private List<LatLng> points;
    private int color;
    private float width;
    private float zIndex;
    private boolean visible;
    private boolean geodesic;
    private boolean clickable;
    private Object tag;

    public Polyline(GoogleMap map, String id, PolylineOptions options) {
        this.map = map;
        this.id = id;
        this.points = new ArrayList<>(options.getPoints());
        this.color = options.getColor();
        this.width = options.getWidth();
        this.zIndex = options.getZIndex();
        this.visible = options.isVisible();
        this.geodesic = options.isGeodesic();
        this.clickable = options.isClickable();
    }

    public String getId() {
        return id;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isGeodesic() {
        return geodesic;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void remove() {
        map.onRemoved(this);
    }
}
