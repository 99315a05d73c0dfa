/*
 * Callback through which an m5.h_2 result for a settings check is delivered.
 */
package location.internal;

import android.os.IInterface;

public interface LocationSettingsCallback extends IInterface {
    void onLocationSettingsResult(m5.h_2 result);
}
