/*
 * Generic client for a binder interface T, built on BaseClient whose constructor receives nulls
 * and zero. getMinApkVersion keeps BaseClient's value, and getCallbackHolder returns null.
 */
package common.internal;

import android.os.IBinder;
import android.os.IInterface;

public class ServiceClient<T extends IInterface> extends BaseClient<T> {
    @Override
    public int getMinApkVersion() {
        return super.getMinApkVersion();
    }

    public com.google.android.gms.common.api.a_2.h_2<T> getCallbackHolder() {
        return null;
    }

    @Override
    protected T createServiceInterface(IBinder binder) {
        throw null;
    }

    @Override
    protected String getServiceDescriptor() {
        throw null;
    }

    @Override
    protected String getStartServiceAction() {
        throw null;
    }

    @Override
    protected void setConnectionState(int state, T service) {
        throw null;
    }

    /**
     * Protected, so instances come only from subclasses or from this package.
     */
    protected ServiceClient() {
        super(null, null, 0, null, null, null);
    }
}
