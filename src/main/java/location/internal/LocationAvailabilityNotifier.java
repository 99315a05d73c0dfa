/*
 * Carries one LocationAvailability to a listener. Its a method casts the listener to m5.d_2 and
 * passes the value to that listener's a method; b does nothing. LocationCallbackAdapter creates
 * one for each availability change.
 */
package location.internal;

import com.google.android.gms.location.LocationAvailability;

final class LocationAvailabilityNotifier implements com.google.android.gms.common.api.internal.d_2.b_2 {
    private final LocationAvailability availability;

    LocationAvailabilityNotifier(LocationCallbackAdapter locationCallbackAdapter, LocationAvailability locationAvailability) {
        this.availability = locationAvailability;
    }

    @Override
    public final void a(Object listener) {
        ((m5.d_2) listener).a(this.availability);
    }

    @Override
    public final void b() {
    }
}
