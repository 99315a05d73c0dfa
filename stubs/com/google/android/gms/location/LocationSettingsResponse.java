// Stand-in for com.google.android.gms.location.LocationSettingsResponse of Google Play services
// location: a settings check that passed.
package com.google.android.gms.location;

public final class LocationSettingsResponse {
    private final LocationSettingsResult result;

    LocationSettingsResponse(LocationSettingsResult result) {
        this.result = result;
    }

    public LocationSettingsResult getResult() {
        return result;
    }
}
