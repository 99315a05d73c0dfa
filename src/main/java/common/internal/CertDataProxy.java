/*
 * Client-side proxy for the certificate-data binder interface. Code 1 returns the signing
 * certificate as an IObjectWrapper read from a strong binder, and code 2 returns the certificate
 * count as an int. Each call sends a request built by createParcel and recycles the reply after
 * reading it.
 */
package common.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import binder.BinderProxy;
import wrapper.IObjectWrapper;

public final class CertDataProxy extends BinderProxy implements CertData {
    CertDataProxy(IBinder binder) {
        super(binder, "com.google.android.gms.common.internal.ICertData");
    }

    @Override
    public final IObjectWrapper getSigningCertificate() throws RemoteException {
        Parcel req = this.createParcel();
        Parcel resp = this.transact(1, req);
        IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(resp.readStrongBinder());
        resp.recycle();
        return wrapper;
    }

    @Override
    public final int getCertificateCount() throws RemoteException {
        Parcel req = this.createParcel();
        Parcel resp = this.transact(2, req);
        int count = resp.readInt();
        resp.recycle();
        return count;
    }
}
