/*
 * Binder-side listener for one m5.e_2 holder. onLocationChanged wraps each Location in a
 * LocationChangedNotifier for the holder's c method, and unregister calls the holder's a method.
 * Both methods are synchronized on the stub, so an unregister cannot interleave with a delivery in
 * progress.
 */
package location.internal;

import android.location.Location;

final class LocationListenerStub extends m5.c0_2 {
    private final com.google.android.gms.common.api.internal.d_2<m5.e_2> listenerHolder;

    LocationListenerStub(com.google.android.gms.common.api.internal.d_2<m5.e_2> listenerHolder) {
        this.listenerHolder = listenerHolder;
    }

    public final synchronized void unregister() {
        this.listenerHolder.a();
    }

    @Override
    public final synchronized void onLocationChanged(Location location) {
        this.listenerHolder.c(new LocationChangedNotifier(this, location));
    }
}
