/*
 * Delivers one LocationResult to a listener. Its a method casts the listener to m5.d_2 and calls
 * that listener's b method with the stored result; this class's own b does nothing.
 */
package location.internal;

import com.google.android.gms.location.LocationResult;

final class LocationResultNotifier implements com.google.android.gms.common.api.internal.d_2.b_2 {
    private final LocationResult result;

    LocationResultNotifier(LocationCallbackAdapter locationCallbackAdapter, LocationResult locationResult) {
        this.result = locationResult;
    }

    @Override
    public final void a(Object listener) {
        ((m5.d_2) listener).b(this.result);
    }

    @Override
    public final void b() {
    }
}
