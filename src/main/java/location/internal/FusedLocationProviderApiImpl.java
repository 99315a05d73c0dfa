/*
 * Implements m5.a_2 on top of a client. The last location is read directly from the
 * FusedLocationClient obtained through m5.f_2.b. Requesting and removing updates are handed to the
 * client as RequestUpdatesTask and RemoveUpdatesTask, whose r methods make the remote calls.
 */
package location.internal;

import android.location.Location;
import android.os.Looper;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;

public final class FusedLocationProviderApiImpl implements m5.a_2 {
    @Override
    public final Location a(com.google.android.gms.common.api.d_2 client) {
        FusedLocationClient fusedLocationClient = m5.f_2.b(client);
        // Any exception from the client, remote or not, yields null instead of propagating.
        try {
            return fusedLocationClient.getLastLocation();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public final com.google.android.gms.common.api.e_2<Status> b(com.google.android.gms.common.api.d_2 client,
            LocationRequest request, m5.e_2 listener) {
        x4.r_2.l(Looper.myLooper(), "Calling thread must be a prepared Looper thread.");
        // The task keeps the request and listener; its r method performs requestLocationUpdates on
        // the connected FusedLocationClient.
        return client.i(new RequestUpdatesTask(this, client, request, listener));
    }

    @Override
    public final com.google.android.gms.common.api.e_2<Status> c(com.google.android.gms.common.api.d_2 client,
            m5.e_2 listener) {
        return client.i(new RemoveUpdatesTask(this, client, listener));
    }
}
