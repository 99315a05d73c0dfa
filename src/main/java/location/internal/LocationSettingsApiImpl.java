/*
 * Starts a settings check by running a RegisterLocationCallbackTask for the request through the
 * client's h method, with a null tag.
 */
package location.internal;

public final class LocationSettingsApiImpl implements m5.j_2 {
    @Override
    public final com.google.android.gms.common.api.e_2<m5.h_2> a(com.google.android.gms.common.api.d_2 client, m5.g_2 request) {
        return client.h(new RegisterLocationCallbackTask(this, client, request, null));
    }
}
