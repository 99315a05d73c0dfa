/*
 * Callback interface through which a StatusResult for a request is delivered.
 */
package location.internal;

import android.os.IInterface;

public interface FusedLocationProviderCallback extends IInterface {
    void onResult(StatusResult statusResult);
}
