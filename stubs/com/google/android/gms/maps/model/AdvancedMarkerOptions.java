// Stand-in for com.google.android.gms.maps.model.AdvancedMarkerOptions of Google Play services maps:
// android-maps-utils' marker collections and advanced-marker renderer name it (the app adds no advanced
// markers); it is MarkerOptions with the same builder calls.
package com.google.android.gms.maps.model;

public class AdvancedMarkerOptions extends MarkerOptions {
    public AdvancedMarkerOptions() {
    }

    @Override
    public AdvancedMarkerOptions position(LatLng position) {
        super.position(position);
        return this;
    }

    @Override
    public AdvancedMarkerOptions icon(BitmapDescriptor icon) {
        super.icon(icon);
        return this;
    }

    @Override
    public AdvancedMarkerOptions zIndex(float zIndex) {
        super.zIndex(zIndex);
        return this;
    }

    @Override
    public AdvancedMarkerOptions title(String title) {
        super.title(title);
        return this;
    }

    @Override
    public AdvancedMarkerOptions snippet(String snippet) {
        super.snippet(snippet);
        return this;
    }
}
