/*
 * Routes every schema-level request for 23 model classes to a static method of the class paired
 * with each model, choosing the branch by exact class equality. The static set of model classes,
 * the expected-schema map and each if-chain name the same 23 classes. A model added in one place
 * must therefore be added in all of them, or requests for it fall through to
 * getMissingProxyClassException. Column info, schema names, new instances, copies into a Realm and
 * detached copies all follow one pattern: resolve the model class, then call the matching static
 * method. newInstance is the only method that touches shared state: it fills BaseRealm's object
 * context before construction and clears it afterwards.
 */
package io.realm;

import app.model.Badge;
import app.model.Category;
import app.model.Entry;
import app.model.Gem;
import app.model.GemIdEntry;
import app.model.GemLog;
import app.model.LogEntry;
import app.model.PackageRef;
import app.model.Photo;
import app.model.PhotoRating;
import app.model.Ride;
import app.model.ScoreEntry;
import app.model.Spot;
import app.model.Tag;
import app.model.Trip;
import app.model.TrailCondition;
import app.model.TrailLink;
import model.TrailOverlay;
import app.model.TrailPackage;
import app.model.TrailReport;
import app.model.TrailScore;
import app.model.UserItem2;
import app.model.UserProfile2;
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
class ApSchemaMediator extends RealmProxyMediator {

    /**
     * Fixed once in the static initializer. getModelClasses hands out this same unmodifiable
     * instance, so callers cannot add or remove classes through it.
     */
    private static final Set<Class<? extends RealmModel>> modelClasses;
    static {
        // An initial capacity of 23 gives a backing table of 32 buckets with a resize threshold of
        // 24 (32 × 0.75), so the 23 entries below fit without rehashing.
        Set<Class<? extends RealmModel>> set = new HashSet<Class<? extends RealmModel>>(23);
        set.add(TrailScore.class);
        set.add(PhotoRating.class);
        set.add(TrailLink.class);
        set.add(GemLog.class);
        set.add(UserItem2.class);
        set.add(TrailCondition.class);
        set.add(GemIdEntry.class);
        set.add(PackageRef.class);
        set.add(TrailReport.class);
        set.add(Category.class);
        set.add(Ride.class);
        set.add(TrailOverlay.class);
        set.add(Tag.class);
        set.add(Gem.class);
        set.add(TrailPackage.class);
        set.add(Entry.class);
        set.add(Trip.class);
        set.add(Spot.class);
        set.add(Photo.class);
        set.add(LogEntry.class);
        set.add(ScoreEntry.class);
        set.add(Badge.class);
        set.add(UserProfile2.class);
        // Only the unmodifiable view is published, and the local HashSet is unreachable after the
        // initializer, so the set of classes cannot change later.
        modelClasses = Collections.unmodifiableSet(set);
    }

    /**
     * Builds a new map on every call, keyed by the same 23 classes as modelClasses. Each value
     * comes from the static getExpectedObjectSchemaInfo of the class paired with that model, and a
     * caller may change the returned map without affecting later calls.
     */
    @Override
    public Map<Class<? extends RealmModel>, OsObjectSchemaInfo> getExpectedObjectSchemaInfoMap() {
        // Uses the same capacity of 23 as the class set, so all entries fit in the first table
        // without a resize.
        Map<Class<? extends RealmModel>, OsObjectSchemaInfo> infoMap = new HashMap<Class<? extends RealmModel>, OsObjectSchemaInfo>(23);
        infoMap.put(TrailScore.class, e2_2.getExpectedObjectSchemaInfo());
        infoMap.put(PhotoRating.class, k1_2.getExpectedObjectSchemaInfo());
        infoMap.put(TrailLink.class, i2_2.getExpectedObjectSchemaInfo());
        infoMap.put(GemLog.class, y0_2.getExpectedObjectSchemaInfo());
        infoMap.put(UserItem2.class, k2_2.getExpectedObjectSchemaInfo());
        infoMap.put(TrailCondition.class, a2_2.getExpectedObjectSchemaInfo());
        infoMap.put(GemIdEntry.class, e1_2.getExpectedObjectSchemaInfo());
        infoMap.put(PackageRef.class, i1_2.getExpectedObjectSchemaInfo());
        infoMap.put(TrailReport.class, c2_2.getExpectedObjectSchemaInfo());
        infoMap.put(Category.class, k0_2.getExpectedObjectSchemaInfo());
        infoMap.put(Ride.class, g2_2.getExpectedObjectSchemaInfo());
        infoMap.put(TrailOverlay.class, o1_2.getExpectedObjectSchemaInfo());
        infoMap.put(Tag.class, o0_2.getExpectedObjectSchemaInfo());
        infoMap.put(Gem.class, c1_2.getExpectedObjectSchemaInfo());
        infoMap.put(TrailPackage.class, u0_2.getExpectedObjectSchemaInfo());
        infoMap.put(Entry.class, y1_2.getExpectedObjectSchemaInfo());
        infoMap.put(Trip.class, w0_2.getExpectedObjectSchemaInfo());
        infoMap.put(Spot.class, m0_2.getExpectedObjectSchemaInfo());
        infoMap.put(Photo.class, m1_2.getExpectedObjectSchemaInfo());
        infoMap.put(LogEntry.class, s1_2.getExpectedObjectSchemaInfo());
        infoMap.put(ScoreEntry.class, a1_2.getExpectedObjectSchemaInfo());
        infoMap.put(Badge.class, q0_2.getExpectedObjectSchemaInfo());
        infoMap.put(UserProfile2.class, s0_2.getExpectedObjectSchemaInfo());
        return infoMap;
    }

    /**
     * Returns column info for one model class by calling the paired class's createColumnInfo with
     * the given schema info. The order of the checks does not change the result, because a class
     * equals at most one of the listed classes.
     */
    @Override
    public ColumnInfo createColumnInfo(Class<? extends RealmModel> clazz, OsSchemaInfo schemaInfo) {
        // checkClass from the base mediator runs before any comparison, so it is applied even to a
        // class that would otherwise end at the exception below.
        checkClass(clazz);

        if (clazz.equals(TrailScore.class)) {
            return e2_2.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(PhotoRating.class)) {
            return k1_2.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(TrailLink.class)) {
            return i2_2.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(GemLog.class)) {
            return y0_2.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(UserItem2.class)) {
            return k2_2.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(TrailCondition.class)) {
            return a2_2.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(GemIdEntry.class)) {
            return e1_2.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(PackageRef.class)) {
            return i1_2.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(TrailReport.class)) {
            return c2_2.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(Category.class)) {
            return k0_2.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(Ride.class)) {
            return g2_2.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(TrailOverlay.class)) {
            return o1_2.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(Tag.class)) {
            return o0_2.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(Gem.class)) {
            return c1_2.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(TrailPackage.class)) {
            return u0_2.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(Entry.class)) {
            return y1_2.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(Trip.class)) {
            return w0_2.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(Spot.class)) {
            return m0_2.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(Photo.class)) {
            return m1_2.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(LogEntry.class)) {
            return s1_2.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(ScoreEntry.class)) {
            return a1_2.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(Badge.class)) {
            return q0_2.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(UserProfile2.class)) {
            return s0_2.createColumnInfo(schemaInfo);
        }
        // Reached by any class with no branch in this chain, including a class listed in
        // modelClasses whose branch here is absent. The exception object comes from the base class
        // and is thrown here.
        throw getMissingProxyClassException(clazz);
    }

    /**
     * Gives the name the schema uses for each model class, which is usually not the Java simple
     * name. Only 5 of the 23 branches return the class's own name (PhotoRating, TrailCondition,
     * PackageRef, Gem, Photo); the other 18 return a different string.
     */
    @Override
    public String getSimpleClassNameImpl(Class<? extends RealmModel> clazz) {
        checkClass(clazz);

        // For example, TrailScore resolves to "TrailRating". Renaming the Java class leaves this
        // string, and so the schema name, unchanged unless the string is edited too.
        if (clazz.equals(TrailScore.class)) {
            return "TrailRating";
        }
        if (clazz.equals(PhotoRating.class)) {
            return "PhotoRating";
        }
        if (clazz.equals(TrailLink.class)) {
            return "TrailTodo";
        }
        if (clazz.equals(GemLog.class)) {
            return "GemCheckin";
        }
        if (clazz.equals(UserItem2.class)) {
            return "UserPhoto";
        }
        if (clazz.equals(TrailCondition.class)) {
            return "TrailCondition";
        }
        if (clazz.equals(GemIdEntry.class)) {
            return "GemTodo";
        }
        if (clazz.equals(PackageRef.class)) {
            return "PackageRef";
        }
        if (clazz.equals(TrailReport.class)) {
            return "TrailConditionReport";
        }
        // Category maps to "ApUser" and Ride, below, to "Trail". As written, each of the 23
        // strings is distinct, so no two model classes share a schema name.
        if (clazz.equals(Category.class)) {
            return "ApUser";
        }
        if (clazz.equals(Ride.class)) {
            return "Trail";
        }
        if (clazz.equals(TrailOverlay.class)) {
            return "Symbol";
        }
        if (clazz.equals(Tag.class)) {
            return "CampgroundActivity";
        }
        if (clazz.equals(Gem.class)) {
            return "Gem";
        }
        if (clazz.equals(TrailPackage.class)) {
            return "Campsite";
        }
        if (clazz.equals(Entry.class)) {
            return "TrailCheckin";
        }
        if (clazz.equals(Trip.class)) {
            return "Comment";
        }
        if (clazz.equals(Spot.class)) {
            return "Area";
        }
        if (clazz.equals(Photo.class)) {
            return "Photo";
        }
        if (clazz.equals(LogEntry.class)) {
            return "Track";
        }
        if (clazz.equals(ScoreEntry.class)) {
            return "GemRating";
        }
        if (clazz.equals(Badge.class)) {
            return "CampgroundFeature";
        }
        if (clazz.equals(UserProfile2.class)) {
            return "Campground";
        }
        // Same fall-through as in createColumnInfo, for a class that has no name branch.
        throw getMissingProxyClassException(clazz);
    }

    /**
     * Returns the unmodifiable set built in the static initializer, the same instance on every
     * call.
     */
    @Override
    public Set<Class<? extends RealmModel>> getModelClasses() {
        return modelClasses;
    }

    /**
     * Creates the instance for a model class. The Realm, row, column info, default-value flag and
     * excluded field names are not passed as constructor arguments; they travel through the object
     * context that is set just before construction.
     */
    @Override
    public <E extends RealmModel> E newInstance(Class<E> clazz, Object baseRealm, Row row, ColumnInfo columnInfo, boolean acceptDefaultValue, List<String> excludeFields) {
        // The context is fetched once and held in a local, so the same object is both filled here
        // and cleared in the finally block.
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        try {
            // Set before checkClass and before any constructor runs, so a constructor that reads
            // the context sees these values. baseRealm is typed Object and is cast here, so a
            // non-BaseRealm argument fails with ClassCastException before any instance is made.
            objectContext.set((BaseRealm) baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);
            checkClass(clazz);

            if (clazz.equals(TrailScore.class)) {
                // Each branch builds the class paired with the model and passes it through
                // clazz.cast, which checks at runtime that the new object is an instance of the
                // requested model class.
                return clazz.cast(new e2_2());
            }
            if (clazz.equals(PhotoRating.class)) {
                return clazz.cast(new k1_2());
            }
            if (clazz.equals(TrailLink.class)) {
                return clazz.cast(new i2_2());
            }
            if (clazz.equals(GemLog.class)) {
                return clazz.cast(new y0_2());
            }
            if (clazz.equals(UserItem2.class)) {
                return clazz.cast(new k2_2());
            }
            if (clazz.equals(TrailCondition.class)) {
                return clazz.cast(new a2_2());
            }
            if (clazz.equals(GemIdEntry.class)) {
                return clazz.cast(new e1_2());
            }
            if (clazz.equals(PackageRef.class)) {
                return clazz.cast(new i1_2());
            }
            if (clazz.equals(TrailReport.class)) {
                return clazz.cast(new c2_2());
            }
            if (clazz.equals(Category.class)) {
                return clazz.cast(new k0_2());
            }
            if (clazz.equals(Ride.class)) {
                return clazz.cast(new g2_2());
            }
            if (clazz.equals(TrailOverlay.class)) {
                return clazz.cast(new o1_2());
            }
            if (clazz.equals(Tag.class)) {
                return clazz.cast(new o0_2());
            }
            if (clazz.equals(Gem.class)) {
                return clazz.cast(new c1_2());
            }
            if (clazz.equals(TrailPackage.class)) {
                return clazz.cast(new u0_2());
            }
            if (clazz.equals(Entry.class)) {
                return clazz.cast(new y1_2());
            }
            if (clazz.equals(Trip.class)) {
                return clazz.cast(new w0_2());
            }
            if (clazz.equals(Spot.class)) {
                return clazz.cast(new m0_2());
            }
            if (clazz.equals(Photo.class)) {
                return clazz.cast(new m1_2());
            }
            if (clazz.equals(LogEntry.class)) {
                return clazz.cast(new s1_2());
            }
            if (clazz.equals(ScoreEntry.class)) {
                return clazz.cast(new a1_2());
            }
            if (clazz.equals(Badge.class)) {
                return clazz.cast(new q0_2());
            }
            if (clazz.equals(UserProfile2.class)) {
                return clazz.cast(new s0_2());
            }
            // An unknown class still leaves through the finally block, so the context is cleared
            // on this failing path as well.
            throw getMissingProxyClassException(clazz);
        } finally {
            // Clearing after the return value is built keeps this call's realm, row and column
            // info from being seen by the next object created through the same context.
            objectContext.clear();
        }
    }

    /**
     * Resolves the model class and looks up that class's column info from the Realm's schema. It
     * then passes the object, the update flag, the cache and the import flags unchanged to the
     * paired class's copyOrUpdate. Unlike the methods above, no checkClass call precedes the
     * chain.
     */
    @Override
    public <E extends RealmModel> E copyOrUpdate(Realm realm, E object, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // An object that implements RealmObjectProxy is treated as an instance of a subclass of
        // its model class, so getSuperclass yields the model class; any other object is taken as
        // the model class itself. For example, an unmanaged TrailScore gives TrailScore directly,
        // and a proxy instance extending TrailScore gives TrailScore through its superclass. A
        // null object fails here with NullPointerException from getClass.
        Class<E> clazz = (Class<E>) ((object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass());

        if (clazz.equals(TrailScore.class)) {
            // Each branch asks the schema for the column info of its own model class and casts it
            // to the nested a_2 type of the paired class, so the info handed over always belongs
            // to the class being copied.
            return clazz.cast(e2_2.copyOrUpdate(realm, (e2_2.a_2) realm.getSchema().getColumnInfo(TrailScore.class), (TrailScore) object, update, cache, flags));
        }
        if (clazz.equals(PhotoRating.class)) {
            return clazz.cast(k1_2.copyOrUpdate(realm, (k1_2.a_2) realm.getSchema().getColumnInfo(PhotoRating.class), (PhotoRating) object, update, cache, flags));
        }
        if (clazz.equals(TrailLink.class)) {
            return clazz.cast(i2_2.copyOrUpdate(realm, (i2_2.a_2) realm.getSchema().getColumnInfo(TrailLink.class), (TrailLink) object, update, cache, flags));
        }
        if (clazz.equals(GemLog.class)) {
            return clazz.cast(y0_2.copyOrUpdate(realm, (y0_2.a_2) realm.getSchema().getColumnInfo(GemLog.class), (GemLog) object, update, cache, flags));
        }
        if (clazz.equals(UserItem2.class)) {
            return clazz.cast(k2_2.copyOrUpdate(realm, (k2_2.a_2) realm.getSchema().getColumnInfo(UserItem2.class), (UserItem2) object, update, cache, flags));
        }
        if (clazz.equals(TrailCondition.class)) {
            return clazz.cast(a2_2.copyOrUpdate(realm, (a2_2.a_2) realm.getSchema().getColumnInfo(TrailCondition.class), (TrailCondition) object, update, cache, flags));
        }
        if (clazz.equals(GemIdEntry.class)) {
            return clazz.cast(e1_2.copyOrUpdate(realm, (e1_2.a_2) realm.getSchema().getColumnInfo(GemIdEntry.class), (GemIdEntry) object, update, cache, flags));
        }
        if (clazz.equals(PackageRef.class)) {
            return clazz.cast(i1_2.copyOrUpdate(realm, (i1_2.a_2) realm.getSchema().getColumnInfo(PackageRef.class), (PackageRef) object, update, cache, flags));
        }
        if (clazz.equals(TrailReport.class)) {
            return clazz.cast(c2_2.copyOrUpdate(realm, (c2_2.a_2) realm.getSchema().getColumnInfo(TrailReport.class), (TrailReport) object, update, cache, flags));
        }
        if (clazz.equals(Category.class)) {
            return clazz.cast(k0_2.copyOrUpdate(realm, (k0_2.a_2) realm.getSchema().getColumnInfo(Category.class), (Category) object, update, cache, flags));
        }
        if (clazz.equals(Ride.class)) {
            return clazz.cast(g2_2.copyOrUpdate(realm, (g2_2.a_2) realm.getSchema().getColumnInfo(Ride.class), (Ride) object, update, cache, flags));
        }
        if (clazz.equals(TrailOverlay.class)) {
            return clazz.cast(o1_2.copyOrUpdate(realm, (o1_2.a_2) realm.getSchema().getColumnInfo(TrailOverlay.class), (TrailOverlay) object, update, cache, flags));
        }
        if (clazz.equals(Tag.class)) {
            return clazz.cast(o0_2.copyOrUpdate(realm, (o0_2.a_2) realm.getSchema().getColumnInfo(Tag.class), (Tag) object, update, cache, flags));
        }
        if (clazz.equals(Gem.class)) {
            return clazz.cast(c1_2.copyOrUpdate(realm, (c1_2.a_2) realm.getSchema().getColumnInfo(Gem.class), (Gem) object, update, cache, flags));
        }
        if (clazz.equals(TrailPackage.class)) {
            return clazz.cast(u0_2.copyOrUpdate(realm, (u0_2.a_2) realm.getSchema().getColumnInfo(TrailPackage.class), (TrailPackage) object, update, cache, flags));
        }
        if (clazz.equals(Entry.class)) {
            return clazz.cast(y1_2.copyOrUpdate(realm, (y1_2.a_2) realm.getSchema().getColumnInfo(Entry.class), (Entry) object, update, cache, flags));
        }
        if (clazz.equals(Trip.class)) {
            return clazz.cast(w0_2.copyOrUpdate(realm, (w0_2.a_2) realm.getSchema().getColumnInfo(Trip.class), (Trip) object, update, cache, flags));
        }
        if (clazz.equals(Spot.class)) {
            return clazz.cast(m0_2.copyOrUpdate(realm, (m0_2.a_2) realm.getSchema().getColumnInfo(Spot.class), (Spot) object, update, cache, flags));
        }
        if (clazz.equals(Photo.class)) {
            return clazz.cast(m1_2.copyOrUpdate(realm, (m1_2.a_2) realm.getSchema().getColumnInfo(Photo.class), (Photo) object, update, cache, flags));
        }
        if (clazz.equals(LogEntry.class)) {
            return clazz.cast(s1_2.copyOrUpdate(realm, (s1_2.a_2) realm.getSchema().getColumnInfo(LogEntry.class), (LogEntry) object, update, cache, flags));
        }
        if (clazz.equals(ScoreEntry.class)) {
            return clazz.cast(a1_2.copyOrUpdate(realm, (a1_2.a_2) realm.getSchema().getColumnInfo(ScoreEntry.class), (ScoreEntry) object, update, cache, flags));
        }
        if (clazz.equals(Badge.class)) {
            return clazz.cast(q0_2.copyOrUpdate(realm, (q0_2.a_2) realm.getSchema().getColumnInfo(Badge.class), (Badge) object, update, cache, flags));
        }
        if (clazz.equals(UserProfile2.class)) {
            return clazz.cast(s0_2.copyOrUpdate(realm, (s0_2.a_2) realm.getSchema().getColumnInfo(UserProfile2.class), (UserProfile2) object, update, cache, flags));
        }
        // An unlisted class reaches only this exception, since nothing earlier in the method
        // checks the class.
        throw getMissingProxyClassException(clazz);
    }

    /**
     * Copies a Realm object into a detached instance. The caller's maxDepth and cache are passed
     * through unchanged to the paired class's createDetachedCopy.
     */
    @Override
    public <E extends RealmModel> E createDetachedCopy(E realmObject, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // Unlike copyOrUpdate, the superclass is taken without an instanceof test, so the argument
        // is expected to be a proxy instance. A plain model object whose direct superclass is not
        // one of the listed classes matches no branch and ends at the exception.
        Class<E> clazz = (Class<E>) realmObject.getClass().getSuperclass();

        if (clazz.equals(TrailScore.class)) {
            // The 0 is the starting depth passed alongside maxDepth, and the object is cast to its
            // model type before being handed to the paired class.
            return clazz.cast(e2_2.createDetachedCopy((TrailScore) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(PhotoRating.class)) {
            return clazz.cast(k1_2.createDetachedCopy((PhotoRating) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(TrailLink.class)) {
            return clazz.cast(i2_2.createDetachedCopy((TrailLink) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(GemLog.class)) {
            return clazz.cast(y0_2.createDetachedCopy((GemLog) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(UserItem2.class)) {
            return clazz.cast(k2_2.createDetachedCopy((UserItem2) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(TrailCondition.class)) {
            return clazz.cast(a2_2.createDetachedCopy((TrailCondition) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(GemIdEntry.class)) {
            return clazz.cast(e1_2.createDetachedCopy((GemIdEntry) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(PackageRef.class)) {
            return clazz.cast(i1_2.createDetachedCopy((PackageRef) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(TrailReport.class)) {
            return clazz.cast(c2_2.createDetachedCopy((TrailReport) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(Category.class)) {
            return clazz.cast(k0_2.createDetachedCopy((Category) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(Ride.class)) {
            return clazz.cast(g2_2.createDetachedCopy((Ride) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(TrailOverlay.class)) {
            return clazz.cast(o1_2.createDetachedCopy((TrailOverlay) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(Tag.class)) {
            return clazz.cast(o0_2.createDetachedCopy((Tag) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(Gem.class)) {
            return clazz.cast(c1_2.createDetachedCopy((Gem) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(TrailPackage.class)) {
            return clazz.cast(u0_2.createDetachedCopy((TrailPackage) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(Entry.class)) {
            return clazz.cast(y1_2.createDetachedCopy((Entry) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(Trip.class)) {
            return clazz.cast(w0_2.createDetachedCopy((Trip) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(Spot.class)) {
            return clazz.cast(m0_2.createDetachedCopy((Spot) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(Photo.class)) {
            return clazz.cast(m1_2.createDetachedCopy((Photo) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(LogEntry.class)) {
            return clazz.cast(s1_2.createDetachedCopy((LogEntry) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(ScoreEntry.class)) {
            return clazz.cast(a1_2.createDetachedCopy((ScoreEntry) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(Badge.class)) {
            return clazz.cast(q0_2.createDetachedCopy((Badge) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(UserProfile2.class)) {
            return clazz.cast(s0_2.createDetachedCopy((UserProfile2) realmObject, 0, maxDepth, cache));
        }
        throw getMissingProxyClassException(clazz);
    }

    /**
     * Returns a constant true, with no per-class check.
     */
    @Override
    public boolean transformerApplied() {
        return true;
    }
}
