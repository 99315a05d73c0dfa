/*
 * Client-side proxy for the provider callback binder. It adds no calls beyond RemoteProxy, so it
 * only carries the binder and the interface descriptor.
 */
package location.internal;

import android.os.IBinder;

public final class FusedLocationProviderCallbackProxy extends RemoteProxy implements FusedLocationProviderCallback {
    FusedLocationProviderCallbackProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.location.internal.IFusedLocationProviderCallback");
    }
}
