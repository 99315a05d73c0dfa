// Stand-in for com.google.android.gms.maps.model.GroundOverlayOptions of Google Play services maps:
// what a ground overlay (an image laid on the map between bounds) is added with.
package com.google.android.gms.maps.model;

/**
 * Unlike Play services, this has no position, bearing, anchor or transparency; bounds alone place
 * the overlay.
 */
public final class GroundOverlayOptions {
    private BitmapDescriptor image;
    private LatLngBounds bounds;
    private float zIndex;
    private boolean visible = true;

    public GroundOverlayOptions() {
    }

    public GroundOverlayOptions image(BitmapDescriptor image) {
        if (image == null) throw new NullPointerException("imageDescriptor must not be null");
        this.image = image;
        return this;
    }

    public GroundOverlayOptions positionFromBounds(LatLngBounds bounds) {
        this.bounds = bounds;
        return this;
    }

    public GroundOverlayOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public GroundOverlayOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public BitmapDescriptor getImage() {
        return image;
    }

    public LatLngBounds getBounds() {
        return bounds;
    }

    public float getZIndex() {
        return zIndex;
    }

    public boolean isVisible() {
        return visible;
    }
}
