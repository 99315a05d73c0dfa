// Stand-in for com.google.android.gms.maps.model.GroundOverlay of Google Play services maps: an image
// overlay the app added to the stand-in GoogleMap, which keeps it until it is removed.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class GroundOverlay {
    private final GoogleMap map;
    private final String id;
    private BitmapDescriptor image;
    private LatLngBounds bounds;
    private float zIndex;
    private boolean visible;
    private Object tag;

    /**
     * Public here; in Play services only GoogleMap.addGroundOverlay makes one.
     */
    public GroundOverlay(GoogleMap map, String id, GroundOverlayOptions options) {
        this.map = map;
        this.id = id;
        this.image = options.getImage();
        this.bounds = options.getBounds();
        this.zIndex = options.getZIndex();
        this.visible = options.isVisible();
    }

    public String getId() {
        return id;
    }

    /**
     * Play services' GroundOverlay has no such getter.
     */
    public BitmapDescriptor getImage() {
        return image;
    }

    public void setImage(BitmapDescriptor image) {
        this.image = image;
    }

    public LatLngBounds getBounds() {
        return bounds;
    }

    public void setPositionFromBounds(LatLngBounds bounds) {
        this.bounds = bounds;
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
