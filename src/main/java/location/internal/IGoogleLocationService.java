/*
 * Declares the remote location calls used in this package: last location, settings-callback
 * registration, update requests, mock mode and callback request updates.
 * GoogleLocationServiceProxy implements it over a binder.
 */
package location.internal;

import android.location.Location;
import android.os.IInterface;
import android.os.RemoteException;

public interface IGoogleLocationService extends IInterface {
    Location getLastLocation(String packageName);

    void registerLocationCallbacks(m5.g_2 request, LocationSettingsCallback callback, String tag)
            throws RemoteException;

    void requestLocationUpdates(LocationRequestUpdateData data) throws RemoteException;

    void setMockMode(boolean flag) throws RemoteException;

    void updateLocationRequest(LocationUpdateRequest request) throws RemoteException;
}
