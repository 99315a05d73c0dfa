/*
 * Requests updates for one m5.e_2 listener. r wraps the listener through e_2.a with a looper from
 * ListenerKeyFactory and the listener type's simple name, then calls requestLocationUpdates on the
 * FusedLocationClient.
 */
package location.internal;

import android.os.RemoteException;

import com.google.android.gms.location.LocationRequest;

final class RequestUpdatesTask extends StatusResultTask {
    private final m5.e_2 listener;
    private final LocationRequest request;

    RequestUpdatesTask(FusedLocationProviderApiImpl fusedLocationProviderApiImpl,
            com.google.android.gms.common.api.d_2 client,
            LocationRequest locationRequest, m5.e_2 listener) {
        super(client);
        this.request = locationRequest;
        this.listener = listener;
    }

    @Override
    protected final void r(com.google.android.gms.common.api.a_2.b_2 client) throws RemoteException {
        FusedLocationClient fusedLocationClient = (FusedLocationClient) client;
        // The StatusCallback reaches the service as a binder. When onResult runs, it passes the
        // Status on to this task through its a method.
        StatusCallback statusCallback = new StatusCallback(this);
        fusedLocationClient.requestLocationUpdates(this.request,
                com.google.android.gms.common.api.internal.e_2.a(this.listener, ListenerKeyFactory.getLooper(),
                        m5.e_2.class.getSimpleName()), statusCallback);
    }
}
