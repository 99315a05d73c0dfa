// Stand-in for com.google.android.gms.location.FusedLocationProviderApi of Google Play services
// location (LocationServices.FusedLocationApi): the GoogleApiClient form of the fused provider, handed
// on to the device's LocationManager like FusedLocationProviderClient.
package com.google.android.gms.location;

import android.location.Location;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public final class FusedLocationProviderApi {
    FusedLocationProviderApi() {
    }

    private static FusedLocationProviderClient client(GoogleApiClient apiClient) {
        if (!apiClient.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return LocationServices.client(apiClient.getContext());
    }

    public Location getLastLocation(GoogleApiClient apiClient) {
        return client(apiClient).lastLocation();
    }

    public void requestLocationUpdates(GoogleApiClient apiClient, LocationRequest request, final LocationListener listener) {
        // This stub always delivers on the main looper. The real API calls back on the calling
        // thread's looper and returns a PendingResult.
        client(apiClient).register(listener, request, listener::onLocationChanged, Looper.getMainLooper());
    }

    public void removeLocationUpdates(GoogleApiClient apiClient, LocationListener listener) {
        client(apiClient).unregister(listener);
    }
}
