/*
 * Client connection for the location service. It passes 23 and the given settings to the x4.i_2
 * base, supplies the service descriptor and start action, and turns the connected binder into an
 * IGoogleLocationService. Its ServiceSupplierImpl is what other code uses to connect and fetch
 * that interface.
 */
package location.internal;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

public class LocationClient extends x4.i_2 {
    private final String clientName;
    protected final ServiceSupplier<IGoogleLocationService> serviceSupplier;

    public LocationClient(Context context, Looper looper, com.google.android.gms.common.api.d_2.b_2 connectionCallbacks,
            com.google.android.gms.common.api.d_2.c_2 connectionFailedListener, String clientName, x4.e_2 settings) {
        super(context, looper, 23, settings, connectionCallbacks, connectionFailedListener);
        this.serviceSupplier = new ServiceSupplierImpl(this);
        this.clientName = clientName;
    }

    @Override
    protected Bundle B() {
        Bundle bundle = new Bundle();
        // The client name given to the constructor is sent under the client_name key.
        bundle.putString("client_name", this.clientName);
        return bundle;
    }

    @Override
    protected String F() {
        return "com.google.android.gms.location.internal.IGoogleLocationManagerService";
    }

    @Override
    protected String G() {
        return "com.google.android.location.internal.GoogleLocationManagerService.START";
    }

    @Override
    public int m() {
        return 11925000;
    }

    @Override
    protected IInterface w(IBinder iBinder) {
        if (iBinder != null) {
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.location.internal.IGoogleLocationManagerService");
            return queryLocalInterface instanceof IGoogleLocationService ? (IGoogleLocationService) queryLocalInterface : new GoogleLocationServiceProxy(iBinder);
        }
        return null;
    }
}
