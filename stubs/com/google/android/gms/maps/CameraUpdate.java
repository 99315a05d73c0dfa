// Stand-in for com.google.android.gms.maps.CameraUpdate of Google Play services maps: a change of
// camera that the stand-in GoogleMap works out against its current camera and size.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    interface Change {
        CameraPosition apply(GoogleMap map, CameraPosition current);
    }

    final Change change;

    CameraUpdate(Change change) {
        this.change = change;
    }
}
