/*
 * Process-wide entry point for binding and unbinding services, held as a lazily created singleton.
 * Bound services are identified by ServiceKey, built from an action, a package and a user id.
 * unbind builds such a key and hands it to the subclass's unbindKey.
 */
package common.internal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

public abstract class BindingManager {
    private static final Object lock;
    private static BindingManager instance;

    /**
     * Creates the single BindingManagerImpl on the first call under the static lock, so concurrent
     * first calls still share one instance.
     */
    public static BindingManager getInstance(Context context) {
        synchronized(lock) {
            if (instance == null) {
                // The application context is stored rather than the caller's, so an Activity
                // passed in is not kept alive by the singleton.
                instance = new BindingManagerImpl(context.getApplicationContext());
            }
        }

        return instance;
    }

    protected abstract boolean bindKey(ServiceKey key, ServiceConnection conn, String className);

    protected abstract void unbindKey(ServiceKey key, ServiceConnection conn, String className);


    /**
     * Identity of a bound service. equals and hashCode both cover action, package, component and
     * user id, so equal keys also hash alike.
     */
    protected static final class ServiceKey {
        private final String action;
        private final String packageName;
        private final int userId;
        private final ComponentName componentName;

        public ServiceKey(String action, String packageName, int userId) {
            this.action = Preconditions.checkNotEmpty(action);
            this.packageName = Preconditions.checkNotEmpty(packageName);
            // The constructor leaves componentName null, so keys built here always take the action
            // branch in createIntent and toString.
            this.componentName = null;
            this.userId = userId;
        }

        public final ComponentName getComponentName() {
            return this.componentName;
        }

        public final String getPackageName() {
            return this.packageName;
        }

        public final Intent createIntent(Context context) {
            // Example: action "A" with package "p" gives an Intent with action A restricted to
            // package p. The context argument is not used.
            return this.action != null ? new Intent(this.action).setPackage(this.packageName) : (new Intent()).setComponent(this.componentName);
        }

        public final int getUserId() {
            return this.userId;
        }

        @Override
        public final boolean equals(Object object) {
            if (this == object) {
                return true;
            } else if (!(object instanceof ServiceKey)) {
                return false;
            } else {
                ServiceKey other = (ServiceKey)object;
                return ObjectUtils.equal(this.action, other.action) &&
                       ObjectUtils.equal(this.packageName, other.packageName) &&
                       ObjectUtils.equal(this.componentName, other.componentName) &&
                       this.userId == other.userId;
            }
        }

        @Override
        public final int hashCode() {
            // The array order fixes the hash, and userId is boxed to fit the Object array.
            return ObjectUtils.hash(new Object[]{this.action, this.packageName, this.componentName, this.userId});
        }

        @Override
        public final String toString() {
            String actionValue = this.action;
            return actionValue == null ? this.componentName.flattenToString() : actionValue;
        }
    }

    static {
        lock = new Object();
    }

    public final void unbind(String action, String packageName, int userId, ServiceConnection conn, String className) {
        this.unbindKey(new ServiceKey(action, packageName, userId), conn, className);
    }
}
