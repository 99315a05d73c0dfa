// Stand-in for com.google.android.gms.location.LocationServices of Google Play services location: the
// entry points of the stand-in fused provider, which hands on to the device's LocationManager.
package com.google.android.gms.location;

import android.content.Context;

import com.google.android.gms.common.api.Api;

import java.util.WeakHashMap;

public final class LocationServices {
    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("LocationServices.API");
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private static final WeakHashMap<Context, FusedLocationProviderClient> clients = new WeakHashMap<>();

    private LocationServices() {
    }

    /**
     * This stub returns one shared client per application context, while the real method builds a
     * new client on each call.
     */
    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return client(context);
    }

    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient(client(context));
    }

    /** One provider client per application, so that updates can be removed by any caller. */
    static synchronized FusedLocationProviderClient client(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        FusedLocationProviderClient client = clients.get(app);
        if (client == null) {
            client = new FusedLocationProviderClient(app);
            clients.put(app, client);
        }
        return client;
    }
}
