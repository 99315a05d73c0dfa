// Stand-in for com.google.android.gms.maps.model.AdvancedMarker of Google Play services maps:
// android-maps-utils' advanced-marker renderer names it (the app adds no advanced markers).
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public class AdvancedMarker extends Marker {
    public AdvancedMarker(GoogleMap map, String id, AdvancedMarkerOptions options) {
        super(map, id, options);
    }
}
