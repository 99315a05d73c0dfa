/*
 * Delivers one Location to a listener. Its a method casts the listener to m5.e_2 and calls
 * onLocationChanged with the stored location; b does nothing.
 */
package location.internal;

import android.location.Location;

final class LocationChangedNotifier implements com.google.android.gms.common.api.internal.d_2.b_2 {
    private final Location location;

    LocationChangedNotifier(LocationListenerStub locationListenerStub, Location location) {
        this.location = location;
    }

    @Override
    public final void a(Object listener) {
        ((m5.e_2) listener).onLocationChanged(this.location);
    }

    @Override
    public final void b() {
    }
}
