/*
 * Receives availability updates through N0 and result updates through o1. It wraps each in a
 * LocationAvailabilityNotifier or LocationResultNotifier and passes it to the holder's c method.
 * The notifier's a method forwards the value to an m5.d_2 listener.
 */
package location.internal;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationResult;

final class LocationCallbackAdapter extends m5.z_2 {
    private final com.google.android.gms.common.api.internal.d_2<m5.d_2> callback;

    LocationCallbackAdapter(com.google.android.gms.common.api.internal.d_2<m5.d_2> callback) {
        this.callback = callback;
    }

    @Override
    public final void N0(LocationAvailability locationAvailability) {
        this.callback.c(new LocationAvailabilityNotifier(this, locationAvailability));
    }

    @Override
    public final void o1(LocationResult locationResult) {
        this.callback.c(new LocationResultNotifier(this, locationResult));
    }
}
