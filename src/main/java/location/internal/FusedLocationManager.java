/*
 * Manages location requests against the remote location service reached through a ServiceSupplier.
 * It keeps one local binder stub per listener key, so the same listener maps to the same stub
 * across calls. Requests and removals connect, look up or change the stub under the map's lock,
 * then pass its binder to the service inside a LocationRequestUpdateData or LocationUpdateRequest.
 * removeAllUpdates tells the service to drop every entry in the three maps and then clears them.
 * Mock mode is forwarded to the service and mirrored in a local flag, so resetMockMode only calls
 * out when mock mode was switched on here.
 */
package location.internal;

import android.content.ContentProviderClient;
import android.content.Context;
import android.location.Location;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.location.LocationRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 负责定位的管理方法，类似FusedLocationProviderClient类
 */
public final class FusedLocationManager {
    /**
     * Maps a listener key to its stub. getListenerHolder fills this map, and removeLocationUpdates
     * and removeAllUpdates drain it. Every access synchronizes on the map itself.
     */
    private final Map<com.google.android.gms.common.api.internal.d_2.a_2<m5.e_2>, LocationListenerStub> listenerMap = new HashMap();
    /**
     * Within this class, only removeAllUpdates reads these two maps. Each is locked on itself
     * while it is iterated and cleared.
     */
    private final Map<com.google.android.gms.common.api.internal.d_2.a_2<Object>, LocationCallbackHolder> callbackMap = new HashMap();
    private final Map<com.google.android.gms.common.api.internal.d_2.a_2<m5.d_2>, LocationCallbackAdapter> availabilityMap = new HashMap();
    private final Context context;
    private ContentProviderClient providerClient = null;
    /**
     * Mirrors the last mode the service accepted. It is set after the remote call, so a call that
     * throws leaves the flag unchanged.
     */
    private boolean mockMode = false;

    // 接口类
    private final ServiceSupplier<IGoogleLocationService> service;

    public FusedLocationManager(Context context, ServiceSupplier<IGoogleLocationService> service) {
        this.context = context;
        this.service = service;
    }


    /**
     * Returns the stub already stored for this holder's key, or creates one. Registering the same
     * listener twice therefore reuses one binder. When the entry already exists, the put only
     * rewrites the same value.
     */
    private final LocationListenerStub getListenerHolder(com.google.android.gms.common.api.internal.d_2<m5.e_2> listenerHolder) {
        LocationListenerStub locationListenerStub;
        synchronized (this.listenerMap) {
            LocationListenerStub existingStub = this.listenerMap.get(listenerHolder.b());
            locationListenerStub = existingStub == null ? new LocationListenerStub(listenerHolder) : existingStub;
            this.listenerMap.put(listenerHolder.b(), locationListenerStub);
        }
        return locationListenerStub;
    }

    public final Location getLastLocation() {
        // Connects before fetching the service, as setMockMode and the request and removal methods
        // also do.
        this.service.connect();
        // 从远程服务中获取定位信息
        return this.service.getService().getLastLocation(this.context.getPackageName());
    }

    /**
     * 移除全部获取位置的监听器
     */
    public final void removeAllUpdates() throws RemoteException {
        // Each stored listener stub is sent to the service through forListener with no callback,
        // then the map is emptied. The lock is held across the remote calls, so getListenerHolder
        // cannot add a stub in the middle of the loop.
        synchronized (this.listenerMap) {
            for (LocationListenerStub locationListenerStub : this.listenerMap.values()) {
                if (locationListenerStub != null) {
                    this.service.getService().requestLocationUpdates(
                            LocationRequestUpdateData.forListener(locationListenerStub, null));
                }
            }
            this.listenerMap.clear();
        }
        synchronized (this.availabilityMap) {
            for (LocationCallbackAdapter locationCallbackAdapter : this.availabilityMap.values()) {
                if (locationCallbackAdapter != null) {
                    this.service.getService().requestLocationUpdates(
                            LocationRequestUpdateData.forCallback(locationCallbackAdapter, null));
                }
            }
            this.availabilityMap.clear();
        }
        synchronized (this.callbackMap) {
            for (LocationCallbackHolder locationCallbackHolder : this.callbackMap.values()) {
                if (locationCallbackHolder != null) {
                    // Callback holders are dropped with a type 2 LocationUpdateRequest that
                    // carries only the holder's binder.
                    this.service.getService().updateLocationRequest(
                            new LocationUpdateRequest(2, null, locationCallbackHolder.asBinder(), null));
                }
            }
            this.callbackMap.clear();
        }
    }

    /**
     * @param callback 远程服务的回调
     */
    public final void removeLocationUpdates(com.google.android.gms.common.api.internal.d_2.a_2<m5.e_2> listenerKey,
                                            FusedLocationProviderCallback callback) throws RemoteException {
        this.service.connect();
        x4.r_2.l(listenerKey, "Invalid null listener key");
        synchronized (this.listenerMap) {
            // The entry is removed first, so a second removal for the same key finds nothing and
            // makes no remote call. The stub is unregistered locally before the service is told,
            // and the caller's callback goes along to receive the result.
            LocationListenerStub listenerHolder = this.listenerMap.remove(listenerKey);
            if (listenerHolder != null) {
                listenerHolder.unregister();
                this.service.getService().requestLocationUpdates(
                        LocationRequestUpdateData.forListener(listenerHolder, callback));
            }
        }
    }

    public final void requestLocationUpdates(LocationRequest request,
                                             com.google.android.gms.common.api.internal.d_2<m5.e_2> locationListener,
                                             FusedLocationProviderCallback callback) throws RemoteException {
        this.service.connect();
        // Reuses or creates the stub for this listener. Its binder is what goes to the service as
        // the listener.
        IInterface listenerStub = getListenerHolder(locationListener);
        IGoogleLocationService serviceProxy = this.service.getService();
        LocationRequestInternal requestInternal = LocationRequestInternal.from(request);
        LocationRequestUpdateData data;
        // Sends type 1 with the converted request, the listener binder and no pending intent. The
        // callback binder is optional and is sent as null when no callback is given.
        data = new LocationRequestUpdateData(1, requestInternal, listenerStub.asBinder(), null, null,
                callback != null ? callback.asBinder() : null);
        serviceProxy.requestLocationUpdates(data);
    }


    public final void setMockMode(boolean isMockMode) throws RemoteException {
        this.service.connect();
        this.service.getService().setMockMode(isMockMode);
        this.mockMode = isMockMode;
    }

    public final void resetMockMode() throws RemoteException {
        // Makes no remote call unless mock mode was turned on through setMockMode.
        if (this.mockMode) {
            setMockMode(false);
        }
    }

}
