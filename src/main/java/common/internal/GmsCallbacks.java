/*
 * Binder callback interface with three result notifications, each carrying a result code plus a
 * Bundle, a binder or connection info. GmsCallbacksStub decodes incoming transactions 1 to 3 into
 * those calls and then writes a no-exception reply.
 */
package common.internal;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import binder.BinderStub;
import binder.ParcelUtils;

public interface GmsCallbacks extends IInterface {
    void onPostInitFailed(int resultCode, Bundle bundle);

    void onPostInitComplete(int resultCode, IBinder binder, Bundle bundle);

    void onPostInitWithConnectionInfo(int resultCode, IBinder binder, ConnectionInfo connectionInfo);

    abstract class GmsCallbacksStub extends BinderStub implements GmsCallbacks {

        public GmsCallbacksStub() {
            super("com.google.android.gms.common.internal.IGmsCallbacks");
        }

        @Override
        protected final boolean dispatchTransaction(int code, Parcel parcel, Parcel reply, int flags) {
            switch (code) {
                case 1:
                    // Fields are read in the sender's write order: the result code, then the
                    // binder, then the Bundle via ParcelUtils.
                    this.onPostInitComplete(parcel.readInt(), parcel.readStrongBinder(),
                            ParcelUtils.readParcelable(parcel, Bundle.CREATOR));
                    break;
                case 2:
                    // Code 2 carries no binder, only the result code and the Bundle.
                    this.onPostInitFailed(parcel.readInt(), ParcelUtils.readParcelable(parcel, Bundle.CREATOR));
                    break;
                case 3:
                    this.onPostInitWithConnectionInfo(parcel.readInt(), parcel.readStrongBinder(),
                            ParcelUtils.readParcelable(parcel, ConnectionInfo.CREATOR));
                    break;
                default:
                    // Unknown codes return false before anything is written to the reply.
                    return false;
            }

            reply.writeNoException();
            return true;
        }
    }
}
