/*
 * Server-side base for the certificate-data binder interface. asInterface picks a local
 * implementation or a CertDataProxy. dispatchTransaction maps incoming codes 1 and 2 to the
 * subclass's getSigningCertificate and getCertificateCount, writing a no-exception marker and then
 * the result into the reply.
 */
package common.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import binder.BinderStub;
import binder.ParcelUtils;
import wrapper.IObjectWrapper;

public abstract class CertDataStub extends BinderStub implements CertData {
    public CertDataStub() {
        super("com.google.android.gms.common.internal.ICertData");
    }

    public static CertData asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        } else {
            IInterface binderInterface = binder.queryLocalInterface("com.google.android.gms.common.internal.ICertData");
            if (binderInterface instanceof CertData) {
                return (CertData)binderInterface;
            } else {
                return new CertDataProxy(binder);
            }
        }
    }

    @Override
    protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

        // Neither call takes arguments, so the request parcel is never read.
        if (code == 1) {
            IObjectWrapper wrapper = this.getSigningCertificate();
            reply.writeNoException();
            ParcelUtils.writeStrongInterface(reply, wrapper);
            return true;
        } else if (code == 2) {
            int count = this.getCertificateCount();
            reply.writeNoException();
            reply.writeInt(count);
            return true;
        } else {
            // Codes other than 1 and 2 return false with nothing written to the reply.
            return false;
        }
    }
}
