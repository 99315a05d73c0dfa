// Stand-in for com.google.android.gms.location.SettingsClient of Google Play services location: checks
// on the device whether a provider the requests need is switched on. If none is, the task fails with a
// ResolvableApiException (RESOLUTION_REQUIRED) whose resolution opens the device's location settings.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Intent;
import android.provider.Settings;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class SettingsClient {
    private final FusedLocationProviderClient client;

    SettingsClient(FusedLocationProviderClient client) {
        this.client = client;
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        TaskCompletionSource<LocationSettingsResponse> source = new TaskCompletionSource<>();
        boolean usable = !request.getLocationRequests().isEmpty();
        for (LocationRequest locationRequest : request.getLocationRequests()) {
            usable &= client.usable(locationRequest);
        }
        if (usable) {
            source.setResult(new LocationSettingsResponse(new LocationSettingsResult(Status.RESULT_SUCCESS)));
        } else {
            // The resolution here opens the system location settings screen, not the real client's
            // prompt to turn location on. setAlwaysShow has no effect in this stub.
            Intent settings = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            PendingIntent resolution = PendingIntent.getActivity(client.context(), 0, settings, PendingIntent.FLAG_IMMUTABLE);
            source.setException(new ResolvableApiException(
                    new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, "Location settings are off", resolution)));
        }
        return source.getTask();
    }
}
