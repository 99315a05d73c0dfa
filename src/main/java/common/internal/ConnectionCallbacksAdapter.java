/*
 * Adapts the connection listener interface onto a b_2 callbacks object, passing the suspension
 * cause to its i method and the connection bundle to its l method unchanged.
 */
package common.internal;

import android.os.Bundle;

final class ConnectionCallbacksAdapter implements ClientCallbacks.ConnectionCallbacksListener {
    private final com.google.android.gms.common.api.d_2.b_2 callbacks;

    ConnectionCallbacksAdapter(com.google.android.gms.common.api.d_2.b_2 callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public final void onConnectionSuspended(int cause) {
        this.callbacks.i(cause);
    }

    @Override
    public final void onConnected(Bundle bundle) {
        this.callbacks.l(bundle);
    }
}
