/*
 * Base class for update tasks whose result is a plain Status. g returns the given Status itself as
 * the result.
 */
package location.internal;

import com.google.android.gms.common.api.Status;

abstract class StatusResultTask extends m5.f_2.a_2 {
    public StatusResultTask(com.google.android.gms.common.api.d_2 client) {
        super(client);
    }

    @Override
    public com.google.android.gms.common.api.g_2 g(Status status) {
        return status;
    }
}
