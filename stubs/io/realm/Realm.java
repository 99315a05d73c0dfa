// Stands in for Realm Java (io.realm.Realm): an open handle on the in-memory store that its
// RealmConfiguration names. getInstance returns the thread's open instance for that name (counted;
// close() releases one count); write transactions take the store for one thread at a time.
package io.realm;

import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class Realm implements Closeable {
    static volatile File filesDir;
    private static volatile RealmConfiguration defaultConfiguration;
    private static final ThreadLocal<Map<String, Realm>> OPEN = ThreadLocal.withInitial(HashMap::new);

    final RealmStore store;
    private final RealmConfiguration configuration;
    private int references = 1;
    private boolean closed;

    private Realm(RealmConfiguration configuration, RealmStore store) {
        this.configuration = configuration;
        this.store = store;
    }

    /** Each app start names a fresh files folder, and so fresh stores (they are keyed by path). */
    public static synchronized void init(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        filesDir = app.getFilesDir();
        defaultConfiguration = new RealmConfiguration.Builder().build();
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration config = defaultConfiguration;
        if (config == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return getInstance(config);
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        Map<String, Realm> open = OPEN.get();
        // The thread's cached instance is returned whatever the configuration, as long as the path
        // matches; the real Realm throws IllegalArgumentException when a different configuration
        // opens the same file.
        Realm realm = open.get(configuration.getPath());
        if (realm != null && !realm.closed) {
            realm.references++;
            return realm;
        }
        RealmStore store = RealmStore.open(configuration);
        synchronized (RealmStore.class) {
            prepare(configuration, store);
            store.openInstances++;
        }
        realm = new Realm(configuration, store);
        open.put(configuration.getPath(), realm);
        return realm;
    }

    /** A store at an older schema version is migrated (or emptied) before it opens. */
    private static void prepare(RealmConfiguration configuration, RealmStore store) {
        long stored = store.schemaVersion;
        long wanted = configuration.getSchemaVersion();
        if (wanted < stored) {
            throw new IllegalArgumentException(String.format(
                    "Provided schema version %d is less than last set version %d.", wanted, stored));
        }
        if (wanted == stored) {
            return;
        }
        if (configuration.shouldDeleteRealmIfMigrationNeeded()) {
            store.clear();
        } else if (configuration.getMigration() != null) {
            configuration.getMigration().migrate(new DynamicRealm(configuration), stored, wanted);
        }
        store.schemaVersion = wanted;
    }

    /** The in-memory store has no file to compact: it reports success while no instance is open. */
    public static boolean compactRealm(RealmConfiguration configuration) {
        synchronized (RealmStore.class) {
            RealmStore store = RealmStore.find(configuration.getPath());
            return store == null || store.openInstances == 0;
        }
    }

    // ---- transactions ----

    public void beginTransaction() {
        checkOpen();
        store.begin();
    }

    public void commitTransaction() {
        checkOpen();
        store.commit();
    }

    public void cancelTransaction() {
        checkOpen();
        store.cancel();
    }

    public boolean isInTransaction() {
        return !closed && store.isWriting();
    }

    // ---- queries ----

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    // ---- writes ----

    public <E extends RealmModel> E copyToRealm(E object) {
        checkOpen();
        checkNotNull(object);
        return store.copy(object, false);
    }

    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        checkOpen();
        checkNotNull(object);
        checkHasPrimaryKey(object.getClass());
        return store.copy(object, true);
    }

    /** An unmanaged copy of a managed object: its fields are copied, linked objects and lists shared. */
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyFromRealm(E realmObject) {
        checkOpen();
        checkNotNull(realmObject);
        // Any object is copied here, managed or not, one level deep; the real method throws
        // IllegalArgumentException for an unmanaged object and deep-copies linked objects and
        // lists too.
        RealmFields info = RealmFields.of(realmObject.getClass());
        Object copy = info.newInstance();
        for (java.lang.reflect.Field f : info.fields) {
            RealmFields.set(f, copy, RealmFields.get(f, realmObject));
        }
        return (E) copy;
    }

    public void insert(RealmModel object) {
        copyToRealm(object);
    }

    public void insertOrUpdate(RealmModel object) {
        copyToRealmOrUpdate(object);
    }

    public void deleteAll() {
        checkOpen();
        store.deleteAll();
    }

    private static void checkNotNull(Object object) {
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
    }

    private static void checkHasPrimaryKey(Class<?> clazz) {
        if (RealmFields.of(clazz).primaryKey == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + clazz);
        }
    }

    // ---- the instance ----

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        // There is no thread check: a close from another thread counts down here and leaves the
        // opening thread's cache entry, where the real Realm throws IllegalStateException.
        if (closed) {
            return;
        }
        if (--references > 0) {
            return;
        }
        if (store.isWriting()) {
            store.cancel();
        }
        closed = true;
        store.removeNotifiersOf(this);
        Map<String, Realm> open = OPEN.get();
        if (open.get(configuration.getPath()) == this) {
            open.remove(configuration.getPath());
        }
        synchronized (RealmStore.class) {
            store.openInstances--;
        }
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }
}
