/*
 * Gives access to a service interface in two steps: call connect, then getService returns the
 * interface.
 */
package location.internal;

import android.os.IInterface;

public interface ServiceSupplier<T extends IInterface> {
    void connect();

    T getService();
}
