/*
 * Receives settings callback transactions. Code 1 reads an m5.h_2 from the data parcel and passes
 * it to onLocationSettingsResult. Any other code returns false and reads nothing.
 */
package location.internal;

import android.os.Parcel;

public abstract class LocationSettingsCallbackStub extends ServiceStub implements LocationSettingsCallback {
    public LocationSettingsCallbackStub() {
        super("com.google.android.gms.location.internal.ISettingsCallbacks");
    }

    @Override
    protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        if (code != 1) {
            return false;
        }
        onLocationSettingsResult(ParcelUtils.createTypedObject(data, m5.h_2.CREATOR));
        return true;
    }
}
