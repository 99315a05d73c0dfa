/*
 * Base class for binder proxies. It holds the remote binder and its interface descriptor, builds
 * request parcels stamped with that descriptor, and runs synchronous transactions that rethrow any
 * exception recorded in the reply.
 */
package location.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteProxy implements IInterface {
    private final IBinder binder;
    private final String descriptor;

    protected RemoteProxy(IBinder iBinder, String descriptor) {
        binder = iBinder;
        this.descriptor = descriptor;
    }

    public IBinder asBinder() {
        return binder;
    }

    protected final Parcel createRequestParcel() {
        Parcel obtain = Parcel.obtain();
        // Writing the descriptor first lets the receiving side check that the parcel is meant for
        // its interface.
        obtain.writeInterfaceToken(descriptor);
        return obtain;
    }

    /**
     * Returns the reply parcel, which the caller must recycle; the request parcel is recycled on
     * every path. On a RuntimeException the reply is recycled before rethrowing. Any other
     * throwable escapes unchecked through rethrowUnchecked.
     */
    protected final Parcel transactAndRead(int code, Parcel parcel) {
        try {
            Parcel obtain = Parcel.obtain();
            try {
                binder.transact(code, parcel, obtain, 0);
                obtain.readException();
            } catch (RuntimeException e) {
                obtain.recycle();
                throw e;
            } finally {
                parcel.recycle();
            }
            return obtain;
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Both parcels are recycled on every path, so callers must not touch the request parcel
     * afterward. An exception the remote side recorded in the reply surfaces through
     * readException.
     */
    protected final void transactAndRecycle(int code, Parcel param) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        try {
            binder.transact(code, param, obtain, 0);
            obtain.readException();
        } finally {
            param.recycle();
            obtain.recycle();
        }
    }

    // Rethrows checked exceptions such as RemoteException without declaring them.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
