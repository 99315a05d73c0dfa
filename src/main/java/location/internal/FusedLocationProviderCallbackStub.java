/*
 * Receives binder transactions for the provider callback. Transaction code 1 reads a StatusResult
 * from the data parcel and passes it to onResult. Any other code returns false and reads nothing.
 */
package location.internal;

import android.os.Parcel;

public abstract class FusedLocationProviderCallbackStub extends ServiceStub implements FusedLocationProviderCallback {
    public FusedLocationProviderCallbackStub() {
        super("com.google.android.gms.location.internal.IFusedLocationProviderCallback");
    }

    @Override
    protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        if (code != 1) {
            return false;
        }
        onResult(ParcelUtils.createTypedObject(data, StatusResult.CREATOR));
        return true;
    }
}
