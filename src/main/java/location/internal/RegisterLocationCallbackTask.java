/*
 * Runs a location settings check on a FusedLocationClient, passing the request, the task itself as
 * the result target, and the tag. g builds the m5.h_2 result from a bare Status.
 */
package location.internal;

import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

final class RegisterLocationCallbackTask extends m5.f_2.a_2 {
    private final m5.g_2 listener;
    private final String tag;

    RegisterLocationCallbackTask(LocationSettingsApiImpl locationSettingsApiImpl, com.google.android.gms.common.api.d_2 client, m5.g_2 request, String tag) {
        super(client);
        this.listener = request;
        this.tag = null;
    }

    @Override
    public final com.google.android.gms.common.api.g_2 g(Status status) {
        return new m5.h_2(status);
    }

    @Override
    protected final void r(com.google.android.gms.common.api.a_2.b_2 client) throws RemoteException {
        ((FusedLocationClient) client).checkLocationSettings(this.listener, this, this.tag);
    }
}
