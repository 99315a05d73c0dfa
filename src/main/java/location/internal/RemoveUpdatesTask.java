/*
 * Removes updates for one m5.e_2 listener. r builds the listener key through e_2.b using the
 * listener type's simple name, then asks the FusedLocationClient to remove it. The result goes to
 * a StatusCallback bound to this task.
 */
package location.internal;

import android.os.RemoteException;

final class RemoveUpdatesTask extends StatusResultTask {
    private final m5.e_2 listener;

    RemoveUpdatesTask(FusedLocationProviderApiImpl fusedLocationProviderApiImpl,
            com.google.android.gms.common.api.d_2 client,
            m5.e_2 listener) {
        super(client);
        this.listener = listener;
    }

    @Override
    protected final void r(com.google.android.gms.common.api.a_2.b_2 client) throws RemoteException {
        ((FusedLocationClient) client).removeLocationUpdates(
                com.google.android.gms.common.api.internal.e_2.b(this.listener, m5.e_2.class.getSimpleName()),
                new StatusCallback(this));
    }
}
