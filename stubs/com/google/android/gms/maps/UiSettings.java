// Stand-in for com.google.android.gms.maps.UiSettings of Google Play services maps: the map's
// on-screen controls the app switches.
package com.google.android.gms.maps;

/**
 * Flags only: no compass or button is drawn here.
 */
public final class UiSettings {
    private boolean compassEnabled = true;
    private boolean myLocationButtonEnabled = true;

    UiSettings() {
    }

    public boolean isCompassEnabled() {
        return compassEnabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public boolean isMyLocationButtonEnabled() {
        return myLocationButtonEnabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
