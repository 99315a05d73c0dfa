/*
 * Client-side proxy that sends verifyCertificate as binder transaction 5. The PackageCertificate
 * is written first, then the wrapper as a strong binder. The boolean answer is read from the reply
 * before the reply is recycled, and the write order must match what the serving side reads.
 */
package common.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import binder.BinderProxy;
import binder.ParcelUtils;
import common.PackageCertificate;
import wrapper.IObjectWrapper;

public final class GoogleCertificatesApiProxy extends BinderProxy implements GoogleCertificatesApi {
    GoogleCertificatesApiProxy(IBinder binder) {
        super(binder, "com.google.android.gms.common.internal.IGoogleCertificatesApi");
    }

    @Override
    public final boolean verifyCertificate(PackageCertificate packageCert, IObjectWrapper certWrapper) throws RemoteException {
        Parcel req = this.createParcel();
        ParcelUtils.writeParcelable(req, packageCert);
        ParcelUtils.writeStrongInterface(req, certWrapper);
        Parcel resp = this.transact(5, req);
        boolean isValid = ParcelUtils.readBoolean(resp);
        resp.recycle();
        return isValid;
    }
}
