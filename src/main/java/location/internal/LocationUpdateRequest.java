/*
 * Parcelable request passed to updateLocationRequest. It holds a type, optional ClientSettingsData
 * and two optional callbacks. The callbacks are kept as interfaces, rebuilt from binders in the
 * constructor and written back out as binders.
 */
package location.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

public final class LocationUpdateRequest extends y4.a_2 {

    public static final Parcelable.Creator<LocationUpdateRequest> CREATOR = new LocationUpdateRequestCreator();
    private m5.v_2 callback;
    private FusedLocationProviderCallback callbackStub;
    private int requestType;
    private ClientSettingsData settings;

    LocationUpdateRequest(int requestType, ClientSettingsData settings, IBinder callbackBinder,
            IBinder providerCallbackBinder) {
        this.callbackStub = null;
        this.requestType = requestType;
        this.settings = settings;
        // A null callback binder leaves the callback null without calling m5.w_2.l.
        this.callback = callbackBinder == null ? null : m5.w_2.l(callbackBinder);
        if (providerCallbackBinder == null) {
            this.callbackStub = null;
            return;
        }
        // Uses the in-process implementation when the binder has one, and otherwise wraps the
        // binder in a FusedLocationProviderCallbackProxy. A null binder has already returned above
        // with the stub left null.
        IInterface localInterface = providerCallbackBinder
                .queryLocalInterface("com.google.android.gms.location.internal.IFusedLocationProviderCallback");
        this.callbackStub = localInterface instanceof FusedLocationProviderCallback
                ? (FusedLocationProviderCallback) localInterface
                : new FusedLocationProviderCallbackProxy(providerCallbackBinder);
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        int a = y4.b_2.a(parcel);
        // Ids 1 to 4 must match LocationUpdateRequestCreator: type, settings, callback binder,
        // then provider callback binder.
        y4.b_2.l(parcel, 1, this.requestType);
        y4.b_2.o(parcel, 2, this.settings, i, false);
        m5.v_2 callback = this.callback;
        // Each callback is written as its binder, or null when absent, so reading the parcel back
        // rebuilds the callbacks through the constructor.
        y4.b_2.k(parcel, 3, callback == null ? null : callback.asBinder(), false);
        FusedLocationProviderCallback fusedLocationProviderCallback = this.callbackStub;
        y4.b_2.k(parcel, 4, fusedLocationProviderCallback != null ? fusedLocationProviderCallback.asBinder() : null, false);
        y4.b_2.b(parcel, a);
    }
}
