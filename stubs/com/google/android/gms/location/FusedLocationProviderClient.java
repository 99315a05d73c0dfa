// Stand-in for com.google.android.gms.location.FusedLocationProviderClient of Google Play services
// location. There is no fused provider on this device: the client hands requests on to
// android.location.LocationManager (its GPS and network providers), so a location set on the device
// reaches the app. Without location permission the LocationManager throws SecurityException, as the
// real client does.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Context context;
    private final LocationManager locationManager;
    private final Map<Object, android.location.LocationListener> registrations = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    Context context() {
        return context;
    }

    /** The newest fix any provider of the device holds, or null. */
    public Task<Location> getLastLocation() {
        TaskCompletionSource<Location> source = new TaskCompletionSource<>();
        source.setResult(lastLocation());
        return source.getTask();
    }

    Location lastLocation() {
        Location best = null;
        for (String provider : PROVIDERS) {
            if (!locationManager.getAllProviders().contains(provider)) continue;
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        // This stub sends a null looper to the main looper, while the real client uses the calling
        // thread's looper.
        register(callback, request, location -> callback.onLocationResult(LocationResult.create(Collections.singletonList(location))),
                looper != null ? looper : Looper.getMainLooper());
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        unregister(callback);
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }

    interface Receiver {
        void receive(Location location);
    }

    /** Listens on the device's providers; high accuracy asks for GPS first, others for the network. */
    synchronized void register(Object key, LocationRequest request, final Receiver receiver, Looper looper) {
        unregister(key);
        final int[] remaining = {request.getNumUpdates()};
        final Object owner = key;
        android.location.LocationListener listener = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (remaining[0] <= 0) return;
                remaining[0]--;
                receiver.receive(location);
                if (remaining[0] <= 0) unregister(owner);
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }

            @Override
            public void onStatusChanged(String provider, int status, android.os.Bundle extras) {
            }
        };
        boolean any = false;
        for (String provider : providersFor(request)) {
            if (!locationManager.getAllProviders().contains(provider)) continue;
            locationManager.requestLocationUpdates(provider, request.getInterval(), 0f, listener, looper);
            any = true;
        }
        if (any) registrations.put(key, listener);
    }

    synchronized void unregister(Object key) {
        android.location.LocationListener listener = registrations.remove(key);
        if (listener != null) locationManager.removeUpdates(listener);
    }

    private static String[] providersFor(LocationRequest request) {
        if (request.getPriority() == LocationRequest.PRIORITY_NO_POWER) {
            return new String[]{LocationManager.PASSIVE_PROVIDER};
        }
        if (request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY) {
            return PROVIDERS;
        }
        // Balanced and low-power requests register on GPS as well as the network here, because
        // register listens on every listed provider the device has. So the order of this list does
        // not limit which providers are used.
        return new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER};
    }

    /** Whether a provider the request can use is switched on. */
    boolean usable(LocationRequest request) {
        for (String provider : providersFor(request)) {
            if (locationManager.getAllProviders().contains(provider) && locationManager.isProviderEnabled(provider)) {
                return true;
            }
        }
        return false;
    }
}
