/*
 * Connects the remote provider callback to a v4.b_2 holder. It takes the Status out of each
 * StatusResult and passes it to the holder's a method.
 */
package location.internal;

import com.google.android.gms.common.api.Status;

final class StatusCallback extends FusedLocationProviderCallbackStub {
    private final v4.b_2<Status> callback;

    public StatusCallback(v4.b_2<Status> callback) {
        this.callback = callback;
    }

    @Override
    public final void onResult(StatusResult statusResult) {
        this.callback.a(statusResult.g());
    }
}
