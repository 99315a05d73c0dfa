/*
 * Maps six TrackPoint columns onto a Stats subclass, so each property read or write goes to a
 * stored row instead of a Java field. TrackPointColumnInfo resolves each column name to an index
 * once. Z2 then takes that column info and the row state from the context held in BaseRealm.j, and
 * every accessor reads or writes the row through proxyState using those indexes. The static
 * helpers move data both ways: copyOrUpdate and copy build a new stored row from a Stats object,
 * and createDetachedCopy builds a new Stats from a stored one, each using an identity cache so one
 * source object yields one copy. equals and hashCode identify an instance by realm path, table
 * name and row index.
 */
package io.realm;

import app.model.Stats;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;
import io.realm.internal.objectstore.OsObjectBuilder;

import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.Set;

public class TrackPointRealmProxy extends Stats
                    implements RealmObjectProxy {

    /**
     * Holds the column index of each TrackPoint property so accessors address columns by number
     * rather than by name.
     */
    static final class TrackPointColumnInfo extends ColumnInfo {
        long xIndex;
        long yIndex;
        long timestampIndex;
        long altitudeIndex;
        long horizontalAccuracyIndex;
        long verticalAccuracyIndex;
        long maxColumnIndexValue;

        /**
         * super(6) matches the six columns registered below. Each addColumnDetails call looks its
         * name up in the TrackPoint schema and stores the returned index. maxColumnIndexValue is
         * taken from the schema's c() and later passed to OsObjectBuilder in copy.
         */
        TrackPointColumnInfo(OsSchemaInfo schemaInfo) {
            super(6);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.b("TrackPoint");
            this.xIndex = addColumnDetails("x", "x", objectSchemaInfo);
            this.yIndex = addColumnDetails("y", "y", objectSchemaInfo);
            this.timestampIndex = addColumnDetails("timestamp", "timestamp", objectSchemaInfo);
            this.altitudeIndex = addColumnDetails("altitude", "altitude", objectSchemaInfo);
            this.horizontalAccuracyIndex = addColumnDetails("horizontalAccuracy", "horizontalAccuracy", objectSchemaInfo);
            this.verticalAccuracyIndex = addColumnDetails("verticalAccuracy", "verticalAccuracy", objectSchemaInfo);
            this.maxColumnIndexValue = objectSchemaInfo.c();
        }

        @Override
        protected final void b(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final TrackPointColumnInfo src = (TrackPointColumnInfo) rawSrc;
            final TrackPointColumnInfo dst = (TrackPointColumnInfo) rawDst;
            dst.xIndex = src.xIndex;
            dst.yIndex = src.yIndex;
            dst.timestampIndex = src.timestampIndex;
            dst.altitudeIndex = src.altitudeIndex;
            dst.horizontalAccuracyIndex = src.horizontalAccuracyIndex;
            dst.verticalAccuracyIndex = src.verticalAccuracyIndex;
            dst.maxColumnIndexValue = src.maxColumnIndexValue;
        }
    }

    /**
     * Both fields are assigned only in Z2, and the accessors, hashCode and equals dereference them
     * without null checks, so Z2 must run before any of them.
     */
    private TrackPointColumnInfo columnInfo;
    private ProxyState<Stats> proxyState;
    /**
     * Built once when the class is initialized, then shared by every caller of
     * getExpectedObjectSchemaInfo.
     */
    private static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();

    TrackPointRealmProxy() {
        proxyState.k();
    }

    @Override
    public void Z2() {
        if (this.proxyState != null) {
            return;
        }
        BaseRealm.RealmObjectContext context = BaseRealm.j.get();
        this.columnInfo = (TrackPointColumnInfo) context.c();
        this.proxyState = new ProxyState<>(this);
        proxyState.m(context.e());
        proxyState.n(context.f());
        proxyState.j(context.b());
        proxyState.l(context.d());
    }

    @Override
    public int getX() {
        proxyState.e().b();
        return (int) proxyState.f().g(columnInfo.xIndex);
    }

    @Override
    public void setX(int value) {
        if (proxyState.g()) {
            if (!proxyState.c()) {
                return;
            }
            Row row = proxyState.f();
            row.d().L(columnInfo.xIndex, row.getIndex(), value, true);
        } else {
            proxyState.e().b();
            proxyState.f().j(columnInfo.xIndex, value);
        }
    }

    @Override
    public int getY() {
        // Same path as getX, using yIndex.
        proxyState.e().b();
        return (int) proxyState.f().g(columnInfo.yIndex);
    }

    @Override
    public void setY(int value) {
        if (proxyState.g()) {
            if (!proxyState.c()) {
                return;
            }
            Row row = proxyState.f();
            row.d().L(columnInfo.yIndex, row.getIndex(), value, true);
        } else {
            proxyState.e().b();
            proxyState.f().j(columnInfo.yIndex, value);
        }
    }

    @Override
    public Date getTimestamp() {
        proxyState.e().b();
        if (proxyState.f().m(columnInfo.timestampIndex)) {
            return null;
        }
        return proxyState.f().l(columnInfo.timestampIndex);
    }

    @Override
    public void setTimestamp(Date value) {
        if (proxyState.g()) {
            if (!proxyState.c()) {
                return;
            }
            Row row = proxyState.f();
            if (value == null) {
                row.d().M(columnInfo.timestampIndex, row.getIndex(), true);
            } else {
                row.d().I(columnInfo.timestampIndex, row.getIndex(), value, true);
            }
        } else {
            proxyState.e().b();
            if (value == null) {
                proxyState.f().r(columnInfo.timestampIndex);
            } else {
                proxyState.f().I(columnInfo.timestampIndex, value);
            }
        }
    }

    @Override
    public float getAltitude() {
        proxyState.e().b();
        return proxyState.f().v(columnInfo.altitudeIndex);
    }

    @Override
    public void setAltitude(float value) {
        if (proxyState.g()) {
            if (!proxyState.c()) {
                return;
            }
            Row row = proxyState.f();
            row.d().J(columnInfo.altitudeIndex, row.getIndex(), value, true);
        } else {
            proxyState.e().b();
            proxyState.f().c(columnInfo.altitudeIndex, value);
        }
    }

    @Override
    public float getHorizontalAccuracy() {
        proxyState.e().b();
        return proxyState.f().v(columnInfo.horizontalAccuracyIndex);
    }

    @Override
    public void setHorizontalAccuracy(float value) {
        if (proxyState.g()) {
            if (!proxyState.c()) {
                return;
            }
            Row row = proxyState.f();
            row.d().J(columnInfo.horizontalAccuracyIndex, row.getIndex(), value, true);
        } else {
            proxyState.e().b();
            proxyState.f().c(columnInfo.horizontalAccuracyIndex, value);
        }
    }

    @Override
    public float getVerticalAccuracy() {
        proxyState.e().b();
        return proxyState.f().v(columnInfo.verticalAccuracyIndex);
    }

    @Override
    public void setVerticalAccuracy(float value) {
        if (proxyState.g()) {
            if (!proxyState.c()) {
                return;
            }
            Row row = proxyState.f();
            row.d().J(columnInfo.verticalAccuracyIndex, row.getIndex(), value, true);
        } else {
            proxyState.e().b();
            proxyState.f().c(columnInfo.verticalAccuracyIndex, value);
        }
    }

    /**
     * Turns newObject into a new stored row unless cache already maps it to a copy, in which case
     * that copy is returned and no row is added.
     */
    public static Stats copy(Realm realm, TrackPointColumnInfo columnInfo, Stats newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (Stats) cachedRealmObject;
        }
        // The row goes into the table D0 returns for Stats.class; the builder is sized by
        // maxColumnIndexValue and carries the caller's flags.
        Table table = realm.D0(Stats.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndexValue, flags);
        builder.U(columnInfo.xIndex, newObject.getX());
        builder.U(columnInfo.yIndex, newObject.getY());
        // The timestamp may be null here; it is the only column whose last schema flag is false in
        // createExpectedObjectSchemaInfo.
        builder.B(columnInfo.timestampIndex, newObject.getTimestamp());
        builder.T(columnInfo.altitudeIndex, newObject.getAltitude());
        builder.T(columnInfo.horizontalAccuracyIndex, newObject.getHorizontalAccuracy());
        builder.T(columnInfo.verticalAccuracyIndex, newObject.getVerticalAccuracy());
        TrackPointRealmProxy managedCopy = newProxyInstance(realm, builder.t0());
        // Registering the copy under its source makes later copies of the same source, sharing
        // this cache, return this proxy instead of adding a second row.
        cache.put(newObject, managedCopy);
        return managedCopy;
    }

    /**
     * The result is the same object, a cached copy or a fresh copy, checked in that order.
     */
    public static Stats copyOrUpdate(Realm realm, TrackPointColumnInfo columnInfo, Stats object, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // An object already managed by this Realm is returned as it is
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy objectProxy = (RealmObjectProxy) object;
            if (objectProxy.D4().e() != null) {
                BaseRealm otherRealm = objectProxy.D4().e();
                // An object whose realm has a different b value is rejected with
                // IllegalArgumentException before any path comparison.
                if (otherRealm.b != realm.b) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }
                // When the b values match but the paths differ, the object falls through and is
                // copied into this realm.
                if (otherRealm.getPath().equals(realm.getPath())) {
                    return object;
                }
            }
        }
        BaseRealm.RealmObjectContext objectContext = BaseRealm.j.get();
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (Stats) cachedRealmObject;
        }
        return copy(realm, columnInfo, object, update, cache, flags);
    }

    /**
     * The proxy is constructed between g(...) and a() on the context in BaseRealm.j, the same
     * context Z2 reads its columnInfo and proxyState from.
     */
    private static TrackPointRealmProxy newProxyInstance(BaseRealm realm, Row row) {
        BaseRealm.RealmObjectContext objectContext = BaseRealm.j.get();
        objectContext.g(realm, row, realm.U().f(Stats.class), false, Collections.emptyList());
        TrackPointRealmProxy proxy = new TrackPointRealmProxy();
        objectContext.a();
        return proxy;
    }

    /**
     * Depth starts at the caller's currentDepth. With maxDepth 0, a call at currentDepth 1 returns
     * null, and a null source always returns null.
     */
    public static Stats createDetachedCopy(Stats realmObject, int currentDepth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        CacheData<RealmModel> cachedObject = cache.get(realmObject);
        Stats unmanagedObject;
        // The new object is cached before its fields are filled, so repeated sources map to this
        // one instance.
        if (cachedObject == null) {
            unmanagedObject = new Stats();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        } else {
            // The cached a is the shallowest depth seen so far. For example, with a cached at 2, a
            // visit at depth 3 returns the cached object unchanged, while a visit at depth 1
            // refills it and lowers a to 1.
            if (currentDepth >= cachedObject.a) {
                Stats cachedVCPObject = (Stats) cachedObject.b;
                return cachedVCPObject;
            }
            unmanagedObject = (Stats) cachedObject.b;
            cachedObject.a = currentDepth;
        }
        unmanagedObject.setX(realmObject.getX());
        unmanagedObject.setY(realmObject.getY());
        unmanagedObject.setTimestamp(realmObject.getTimestamp());
        unmanagedObject.setAltitude(realmObject.getAltitude());
        unmanagedObject.setHorizontalAccuracy(realmObject.getHorizontalAccuracy());
        unmanagedObject.setVerticalAccuracy(realmObject.getVerticalAccuracy());
        return unmanagedObject;
    }

    public static TrackPointColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new TrackPointColumnInfo(schemaInfo);
    }

    @Override
    public String toString() {
        // Returns "Invalid object" when RealmObject.x5 rejects this proxy; otherwise the output
        // looks like TrackPoint = proxy[{x:3},{y:4},{timestamp:null},{altitude:1.5},...], with
        // every value read through the getters.
        if (!RealmObject.x5(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("TrackPoint = proxy[");
        stringBuilder.append("{x:");
        stringBuilder.append(getX());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{y:");
        stringBuilder.append(getY());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{timestamp:");
        stringBuilder.append(getTimestamp() != null ? getTimestamp() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{altitude:");
        stringBuilder.append(getAltitude());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{horizontalAccuracy:");
        stringBuilder.append(getHorizontalAccuracy());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{verticalAccuracy:");
        stringBuilder.append(getVerticalAccuracy());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public ProxyState<?> D4() {
        return proxyState;
    }

    @Override
    public int hashCode() {
        String realmName = proxyState.e().getPath();
        String tableName = proxyState.f().d().r();
        long rowIndex = proxyState.f().getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TrackPointRealmProxy aTrackPoint = (TrackPointRealmProxy)o;

        BaseRealm realm = proxyState.e();
        BaseRealm otherRealm = aTrackPoint.proxyState.e();
        String path = realm.getPath();
        String otherPath = otherRealm.getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.f().d().r();
        String otherTableName = aTrackPoint.proxyState.f().d().r();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        return proxyState.f().getIndex() == aTrackPoint.proxyState.f().getIndex();
    }

    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        // Declares six properties, matching the 6 given to the Builder and super(6) in
        // TrackPointColumnInfo. timestamp is the only one whose last flag is false, which matches
        // the null handling in its getter and setter.
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("TrackPoint", 6, 0);
        builder.b("x", RealmFieldType.INTEGER, false, false, true);
        builder.b("y", RealmFieldType.INTEGER, false, false, true);
        builder.b("timestamp", RealmFieldType.DATE, false, false, false);
        builder.b("altitude", RealmFieldType.FLOAT, false, false, true);
        builder.b("horizontalAccuracy", RealmFieldType.FLOAT, false, false, true);
        builder.b("verticalAccuracy", RealmFieldType.FLOAT, false, false, true);
        return builder.d();
    }

    /**
     * Returns the instance built at class initialization, not a fresh one per call.
     */
    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return expectedObjectSchemaInfo;
    }
}
