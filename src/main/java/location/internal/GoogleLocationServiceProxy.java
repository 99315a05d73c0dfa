/*
 * Sends IGoogleLocationService calls across a binder. Each method opens a parcel stamped with the
 * service descriptor, writes its arguments in a fixed order and transacts with one fixed code. The
 * methods with no result go through transactAndRecycle, while getLastLocation uses transactAndRead
 * and reads a Location from the reply.
 */
package location.internal;

import android.location.Location;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class GoogleLocationServiceProxy extends RemoteProxy implements IGoogleLocationService {
    GoogleLocationServiceProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.location.internal.IGoogleLocationManagerService");
    }

    @Override
    public final void requestLocationUpdates(LocationRequestUpdateData locationRequestUpdateData)
            throws RemoteException {
        Parcel data = createRequestParcel();
        ParcelUtils.writeParcelable(data, locationRequestUpdateData);
        transactAndRecycle(59, data);
    }

    @Override
    public final void registerLocationCallbacks(m5.g_2 request, LocationSettingsCallback callback,
            String tag) throws RemoteException {
        Parcel data = createRequestParcel();
        // The request, the callback binder and the tag are written in this order under code 63.
        // The remote side reads them by position, so the order must not change.
        ParcelUtils.writeParcelable(data, request);
        ParcelUtils.writeStrongBinder(data, callback);
        data.writeString(tag);
        transactAndRecycle(63, data);
    }

    @Override
    public final void updateLocationRequest(LocationUpdateRequest locationUpdateRequest)
            throws RemoteException {
        Parcel data = createRequestParcel();
        ParcelUtils.writeParcelable(data, locationUpdateRequest);
        transactAndRecycle(75, data);
    }

    @Override
    public final Location getLastLocation(String packageName) {
        Parcel data = createRequestParcel();
        data.writeString(packageName);
        Parcel reply = transactAndRead(21, data);
        // transactAndRead hands back the reply unrecycled. It is owned here and recycled only
        // after the Location has been read out of it.
        Location location = ParcelUtils.createTypedObject(reply, Location.CREATOR);
        reply.recycle();
        return location;
    }

    @Override
    public final void setMockMode(boolean isMockMode) throws RemoteException {
        Parcel data = createRequestParcel();
        ParcelUtils.writeBoolean(data, isMockMode);
        transactAndRecycle(12, data);
    }
}
