// Stand-in for com.google.android.gms.maps.MapsInitializer of Google Play services maps: the
// stand-in renderer is part of the app, so it is always there (ConnectionResult.SUCCESS).
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static synchronized int initialize(Context context) {
        // Always SUCCESS here, whereas the real call can fail.
        return 0;
    }
}
