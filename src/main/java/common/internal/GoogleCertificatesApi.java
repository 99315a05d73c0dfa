/*
 * Binder interface with one call that takes a PackageCertificate and a wrapped object and returns
 * a boolean.
 */
package common.internal;

import android.os.IInterface;
import android.os.RemoteException;
import common.PackageCertificate;
import wrapper.IObjectWrapper;

public interface GoogleCertificatesApi extends IInterface {
    boolean verifyCertificate(PackageCertificate packageCertificate, IObjectWrapper certWrapper) throws RemoteException;
}
