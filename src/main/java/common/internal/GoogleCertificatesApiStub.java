/*
 * Base for implementations of GoogleCertificatesApi that passes a null descriptor to BinderStub.
 * asInterface returns null for a null binder, the in-process implementation when
 * queryLocalInterface finds one, and otherwise a GoogleCertificatesApiProxy over the binder.
 */
package common.internal;

import android.os.IBinder;
import android.os.IInterface;
import binder.BinderStub;

public abstract class GoogleCertificatesApiStub extends BinderStub implements GoogleCertificatesApi {
    protected GoogleCertificatesApiStub() {
        super(null);
    }

    public static GoogleCertificatesApi asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        } else {
            IInterface binderInterface = binder.queryLocalInterface("com.google.android.gms.common.internal.IGoogleCertificatesApi");
            if (binderInterface instanceof GoogleCertificatesApi) {
                return (GoogleCertificatesApi)binderInterface;
            } else {
                return new GoogleCertificatesApiProxy(binder);
            }
        }
    }
}
