/*
 * Binder interface with one call that sends a GmsCallbacks object and a GetServiceRequest.
 */
package common.internal;

import android.os.IInterface;

public interface GmsServiceBroker extends IInterface {
    void getService(GmsCallbacks callbacks, GetServiceRequest request);
}
