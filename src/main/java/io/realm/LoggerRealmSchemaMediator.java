/*
 * Routes Realm schema operations for the one model class, RideModeLogEntry, to g0_2. Each
 * per-class method compares the requested class with RideModeLogEntry and throws the exception
 * built by getMissingProxyClassException for any other class. MODEL_CLASSES is built once when the
 * class loads and is then shared read-only. newInstance fills a shared object context before
 * constructing the object and clears it afterwards, even on failure.
 */
package io.realm;

import io.realm.annotations.RealmModule;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Row;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RealmModule
class LoggerRealmSchemaMediator extends RealmProxyMediator {

    /**
     * Holds the single registered model class and is wrapped as unmodifiable, so callers of
     * getModelClasses cannot change the shared set.
     */
    private static final Set<Class<? extends RealmModel>> MODEL_CLASSES;
    static {
        Set<Class<? extends RealmModel>> modelClasses = new HashSet<Class<? extends RealmModel>>(1);
        modelClasses.add(net.daldetra.apcore.RideModeLogEntry.class);
        MODEL_CLASSES = Collections.unmodifiableSet(modelClasses);
    }

    @Override
    public <E extends RealmModel> E copyOrUpdate(Realm realm, E obj, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // Managed objects are proxy subclasses, so their superclass is the model class, while an
        // unmanaged RideModeLogEntry is its own class; both cases resolve to RideModeLogEntry.
        Class clazz = (obj instanceof RealmObjectProxy) ? obj.getClass().getSuperclass() : obj.getClass();

        if (clazz.equals(net.daldetra.apcore.RideModeLogEntry.class)) {
            // Column info is looked up from the realm's schema for this class and passed along
            // with the caller's cache and flags.
            return (E) clazz.cast(g0_2.copyOrUpdate(realm, (g0_2.a_2) realm.getSchema().getColumnInfo(net.daldetra.apcore.RideModeLogEntry.class), (net.daldetra.apcore.RideModeLogEntry) obj, update, cache, flags));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public io.realm.internal.ColumnInfo createColumnInfo(Class<? extends RealmModel> clazz, OsSchemaInfo schemaInfo) {
        checkClass(clazz);

        if (clazz.equals(net.daldetra.apcore.RideModeLogEntry.class)) {
            return g0_2.createColumnInfo(schemaInfo);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    @SuppressWarnings("cast")
    @Override
    public <E extends RealmModel> E createDetachedCopy(E realmObject, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // Always takes the superclass, so the argument must be a managed proxy instance; otherwise
        // the resolved class will not match and the exception is thrown.
        Class clazz = realmObject.getClass().getSuperclass();

        if (clazz.equals(net.daldetra.apcore.RideModeLogEntry.class)) {
            // Copying starts at depth 0, and maxDepth limits how deep the copy goes.
            return (E) clazz.cast(g0_2.createDetachedCopy((net.daldetra.apcore.RideModeLogEntry) realmObject, 0, maxDepth, cache));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public Map<Class<? extends RealmModel>, OsObjectSchemaInfo> getExpectedObjectSchemaInfoMap() {
        // A new map is built on every call, so changes a caller makes do not affect later calls.
        Map<Class<? extends RealmModel>, OsObjectSchemaInfo> infoMap = new HashMap<Class<? extends RealmModel>, OsObjectSchemaInfo>(1);
        infoMap.put(net.daldetra.apcore.RideModeLogEntry.class, g0_2.getExpectedObjectSchemaInfo());
        return infoMap;
    }

    @Override
    public Set<Class<? extends RealmModel>> getModelClasses() {
        return MODEL_CLASSES;
    }

    @Override
    public String getSimpleClassNameImpl(Class<? extends RealmModel> clazz) {
        checkClass(clazz);

        if (clazz.equals(net.daldetra.apcore.RideModeLogEntry.class)) {
            return "RideModeLogEntry";
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    @SuppressWarnings("cast")
    @Override
    public <E extends RealmModel> E newInstance(Class<E> clazz, Object baseRealm, Row row, io.realm.internal.ColumnInfo columnInfo, boolean acceptDefaultValue, List<String> excludeFields) {
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        try {
            // The context is set before the object is constructed, so it is already in place
            // during construction.
            objectContext.set((BaseRealm) baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);
            checkClass(clazz);

            if (clazz.equals(net.daldetra.apcore.RideModeLogEntry.class)) {
                return (E) clazz.cast(new g0_2());
            } else {
                throw getMissingProxyClassException(clazz);
            }
        } finally {
            // Runs even when the class check throws, so context values never carry over into a
            // later call.
            objectContext.clear();
        }
    }

    @Override
    public boolean transformerApplied() {
        return true;
    }
}
