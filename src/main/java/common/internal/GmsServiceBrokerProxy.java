/*
 * Client-side proxy that marshals getService into binder transaction 46, writing the interface
 * token, the callback binder and the request. Both parcels are recycled in every case. Any
 * failure, RemoteException included, is rethrown unchanged through sneakyThrow, even though
 * getService declares no exceptions.
 */
package common.internal;

import android.os.IBinder;
import android.os.Parcel;

final class GmsServiceBrokerProxy implements GmsServiceBroker {
    private final IBinder remote;

    GmsServiceBrokerProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override public final IBinder asBinder() { return remote; }

    @Override
    public final void getService(GmsCallbacks callbacks, GetServiceRequest request) {
        try {
            Parcel parcelData = Parcel.obtain();
            Parcel parcelReply = Parcel.obtain();

            try {
                parcelData.writeInterfaceToken("com.google.android.gms.common.internal.IGmsServiceBroker");
                IBinder callbackBinder = callbacks != null ? callbacks.asBinder() : null;
                parcelData.writeStrongBinder(callbackBinder);
                // A leading 1 or 0 flags whether request fields follow, so a null request is sent
                // as just 0.
                if (request != null) {
                    parcelData.writeInt(1);
                    request.writeToParcel(parcelData, 0);
                } else {
                    parcelData.writeInt(0);
                }

                this.remote.transact(46, parcelData, parcelReply, 0);
                // Rethrows any exception the remote side wrote into the reply.
                parcelReply.readException();
            } finally {
                parcelReply.recycle();
                parcelData.recycle();
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    // Rethrows any exception, checked ones included, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because of erasure the cast does no runtime check. The RuntimeException return type lets
        // callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
