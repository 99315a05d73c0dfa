// Stand-in for com.google.android.gms.maps.model.Marker of Google Play services maps: a marker the
// app added to the stand-in GoogleMap, which keeps it until it is removed.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

/**
 * equals is not overridden here, so two Marker objects are equal only when they are the same
 * object; the real class compares the markers they stand for.
 */
public final class Marker {
    private final GoogleMap map;
    private final String id;
    private LatLng position;
    private BitmapDescriptor icon;
    private float anchorU;
    private float anchorV;
    private float zIndex;
    private float rotation;
    private float alpha;
    private boolean visible;
    private boolean flat;
    private String title;
    private String snippet;
    private Object tag;
    private boolean infoWindowShown;

    public Marker(GoogleMap map, String id, MarkerOptions options) {
        this.map = map;
        this.id = id;
        this.position = options.getPosition();
        this.icon = options.getIcon();
        this.anchorU = options.getAnchorU();
        this.anchorV = options.getAnchorV();
        this.zIndex = options.getZIndex();
        this.rotation = options.getRotation();
        this.alpha = options.getAlpha();
        this.visible = options.isVisible();
        this.flat = options.isFlat();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        if (position == null) throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        this.position = position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public void setAnchor(float anchorU, float anchorV) {
        this.anchorU = anchorU;
        this.anchorV = anchorV;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible) infoWindowShown = false;
    }

    public boolean isFlat() {
        return flat;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /** Opens the info window: the map asks its InfoWindowAdapter for the window's view. */
    public void showInfoWindow() {
        if (visible) {
            infoWindowShown = true;
            map.onInfoWindowShown(this);
        }
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void remove() {
        infoWindowShown = false;
        map.onRemoved(this);
    }
}
