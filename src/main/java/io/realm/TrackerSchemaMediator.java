/*
 * Plays the same routing role for a second group of three model classes (Stats, Reading and
 * Recording), sending each request to a static method of the class paired with the model by exact
 * class equality. Its set, its expected-schema map and every if-chain name the same three classes,
 * so a model added here must appear in each of them. newInstance fills BaseRealm's object context
 * before building an instance and clears it in a finally block; this is the only shared state the
 * methods touch.
 */
package io.realm;

import app.model.Reading;
import app.model.Recording;
import app.model.Stats;
import io.realm.annotations.RealmModule;
import io.realm.internal.ColumnInfo;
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
class TrackerSchemaMediator extends RealmProxyMediator {

    /**
     * This unmodifiable three-class set is returned as-is by getModelClasses and is never rebuilt
     * after class initialization.
     */
    private static final Set<Class<? extends RealmModel>> modelClasses;
    static {
        // A capacity of 3 yields a 4-bucket table with a resize threshold of 3 (4 × 0.75). A
        // resize happens only when the size goes past 3, so the three additions below never
        // trigger one.
        Set<Class<? extends RealmModel>> set = new HashSet<Class<? extends RealmModel>>(3);
        set.add(Stats.class);
        set.add(Reading.class);
        set.add(Recording.class);
        modelClasses = Collections.unmodifiableSet(set);
    }

    /**
     * Builds a fresh three-entry map on each call, keyed in step with modelClasses, so changing
     * the returned map does not affect later calls.
     */
    @Override
    public Map<Class<? extends RealmModel>, OsObjectSchemaInfo> getExpectedObjectSchemaInfoMap() {
        Map<Class<? extends RealmModel>, OsObjectSchemaInfo> infoMap = new HashMap<Class<? extends RealmModel>, OsObjectSchemaInfo>(3);
        infoMap.put(Stats.class, q1_2.getExpectedObjectSchemaInfo());
        infoMap.put(Reading.class, w1_2.getExpectedObjectSchemaInfo());
        infoMap.put(Recording.class, u1_2.getExpectedObjectSchemaInfo());
        return infoMap;
    }

    /**
     * Delegates column-info creation to the class paired with each model. checkClass runs first,
     * and a class with no branch ends at the exception.
     */
    @Override
    public ColumnInfo createColumnInfo(Class<? extends RealmModel> clazz, OsSchemaInfo schemaInfo) {
        checkClass(clazz);

        if (clazz.equals(Stats.class)) {
            return q1_2.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(Reading.class)) {
            return w1_2.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(Recording.class)) {
            return u1_2.createColumnInfo(schemaInfo);
        }
        throw getMissingProxyClassException(clazz);
    }

    @Override
    public String getSimpleClassNameImpl(Class<? extends RealmModel> clazz) {
        checkClass(clazz);

        // None of the three keeps its Java name: the schema knows Stats as "TrackPoint", Reading
        // as "TrackSegment" and Recording as "TrackRecord".
        if (clazz.equals(Stats.class)) {
            return "TrackPoint";
        }
        if (clazz.equals(Reading.class)) {
            return "TrackSegment";
        }
        if (clazz.equals(Recording.class)) {
            return "TrackRecord";
        }
        throw getMissingProxyClassException(clazz);
    }

    @Override
    public Set<Class<? extends RealmModel>> getModelClasses() {
        return modelClasses;
    }

    /**
     * The context is filled before checkClass and the constructors run, and it is cleared in
     * finally. It is therefore reset whether a branch returns or the unknown-class exception is
     * thrown.
     */
    @Override
    public <E extends RealmModel> E newInstance(Class<E> clazz, Object baseRealm, Row row, ColumnInfo columnInfo, boolean acceptDefaultValue, List<String> excludeFields) {
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        try {
            objectContext.set((BaseRealm) baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);
            checkClass(clazz);

            if (clazz.equals(Stats.class)) {
                return clazz.cast(new q1_2());
            }
            if (clazz.equals(Reading.class)) {
                return clazz.cast(new w1_2());
            }
            if (clazz.equals(Recording.class)) {
                return clazz.cast(new u1_2());
            }
            throw getMissingProxyClassException(clazz);
        } finally {
            objectContext.clear();
        }
    }

    @Override
    public <E extends RealmModel> E copyOrUpdate(Realm realm, E object, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // Uses the same class resolution as copyOrUpdate in the other mediator: a RealmObjectProxy
        // instance gives its superclass, anything else gives its own class, and a null object
        // fails here.
        Class<E> clazz = (Class<E>) ((object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass());

        if (clazz.equals(Stats.class)) {
            return clazz.cast(q1_2.copyOrUpdate(realm, (q1_2.a_2) realm.getSchema().getColumnInfo(Stats.class), (Stats) object, update, cache, flags));
        }
        if (clazz.equals(Reading.class)) {
            return clazz.cast(w1_2.copyOrUpdate(realm, (w1_2.a_2) realm.getSchema().getColumnInfo(Reading.class), (Reading) object, update, cache, flags));
        }
        if (clazz.equals(Recording.class)) {
            return clazz.cast(u1_2.copyOrUpdate(realm, (u1_2.a_2) realm.getSchema().getColumnInfo(Recording.class), (Recording) object, update, cache, flags));
        }
        throw getMissingProxyClassException(clazz);
    }

    @Override
    public <E extends RealmModel> E createDetachedCopy(E realmObject, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // Expects a proxy instance, because the superclass is taken unconditionally. A Stats proxy
        // resolves to Stats and is copied starting at depth 0, with maxDepth passed through.
        Class<E> clazz = (Class<E>) realmObject.getClass().getSuperclass();

        if (clazz.equals(Stats.class)) {
            return clazz.cast(q1_2.createDetachedCopy((Stats) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(Reading.class)) {
            return clazz.cast(w1_2.createDetachedCopy((Reading) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(Recording.class)) {
            return clazz.cast(u1_2.createDetachedCopy((Recording) realmObject, 0, maxDepth, cache));
        }
        throw getMissingProxyClassException(clazz);
    }

    /**
     * Returns the constant true, as the other mediator does.
     */
    @Override
    public boolean transformerApplied() {
        return true;
    }
}
