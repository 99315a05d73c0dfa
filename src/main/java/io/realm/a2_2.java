/*
 * Backs a TrailCondition with a row of the TrailCondition table, so the date, rawStatus and desc
 * accessors read and write columns through proxyState, using indexes from
 * TrailConditionColumnInfo. Z2 must fill proxyState and columnInfo from the current thread's
 * RealmObjectContext before any accessor runs. copyOrUpdate has no lookup step: an object not
 * already in this Realm and not in the cache goes to copy, which builds a new row and wraps it
 * with createProxyFromRow. createDetachedCopy reverses the direction, filling a plain
 * TrailCondition and reusing results through a depth-aware cache.
 */
package io.realm;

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

import app.model.TrailCondition;

/**
 * Managed proxy for the "TrailCondition" model; reads and writes go straight to the backing row.
 */
public class a2_2 extends TrailCondition
    implements RealmObjectProxy {

    /**
     * Column indexes for date, rawStatus and desc, found by name in the TrailCondition schema,
     * plus the schema's c() value that copy passes to OsObjectBuilder.
     */
    static final class TrailConditionColumnInfo extends ColumnInfo {
        long dateIndex;
        long rawStatusIndex;
        long descIndex;
        long maxColumnIndexValue;

        TrailConditionColumnInfo(OsSchemaInfo schemaInfo) {
            // The 3 equals the number of columns looked up below.
            super(3);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.b("TrailCondition");
            this.dateIndex = a("date", "date", objectSchemaInfo);
            this.rawStatusIndex = a("rawStatus", "rawStatus", objectSchemaInfo);
            this.descIndex = a("desc", "desc", objectSchemaInfo);
            this.maxColumnIndexValue = objectSchemaInfo.c();
        }

        /**
         * Copies every index from other into dest; both must be TrailConditionColumnInfo, or the
         * casts throw ClassCastException.
         */
        @Override
        protected final void b(ColumnInfo other, ColumnInfo dest) {
            final TrailConditionColumnInfo src = (TrailConditionColumnInfo) other;
            final TrailConditionColumnInfo dst = (TrailConditionColumnInfo) dest;
            dst.dateIndex = src.dateIndex;
            dst.rawStatusIndex = src.rawStatusIndex;
            dst.descIndex = src.descIndex;
            dst.maxColumnIndexValue = src.maxColumnIndexValue;
        }
    }

    /**
     * Both fields stay null until Z2 assigns them, and every accessor, toString, hashCode and
     * equals reads them.
     */
    private TrailConditionColumnInfo columnInfo;
    private ProxyState<TrailCondition> proxyState;

    a2_2() {
        proxyState.k();
    }

    /**
     * Returns at once when proxyState already exists. Otherwise the context's c() must be a
     * TrailConditionColumnInfo for the cast to succeed, and four further context values go into
     * the new ProxyState.
     */
    @Override
    public void Z2() {
        if (proxyState != null) {
            return;
        }
        final BaseRealm.RealmObjectContext context = BaseRealm.j.get();
        columnInfo = (TrailConditionColumnInfo) context.c();
        proxyState = new ProxyState<>(this);
        proxyState.m(context.e());
        proxyState.n(context.f());
        proxyState.j(context.b());
        proxyState.l(context.d());
    }

    @Override
    @SuppressWarnings("cast")
    public ProxyState<?> D4() {
        return proxyState;
    }

    /**
     * The getter name differs from the column: it reads the column named "date" through the row's
     * l().
     */
    @Override
    public Date getDate2() {
        proxyState.e().b();
        return proxyState.f().l(columnInfo.dateIndex);
    }

    /**
     * date is non-nullable, so null throws on both paths. With g() true, the write goes through
     * the row's table only when c() is true; when c() is false, the call returns with no check and
     * no write.
     */
    @Override
    public void setDate2(Date value) {
        if (proxyState.g()) {
            if (proxyState.c()) {
                final Row row = proxyState.f();
                if (value == null) {
                    throw new IllegalArgumentException("Trying to set non-nullable field 'date' to null.");
                }
                row.d().I(columnInfo.dateIndex, row.getIndex(), value, true);
            }
        } else {
            proxyState.e().b();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'date' to null.");
            }
            proxyState.f().I(columnInfo.dateIndex, value);
        }
    }

    @Override
    public String getRawStatus() {
        proxyState.e().b();
        return proxyState.f().w(columnInfo.rawStatusIndex);
    }

    /**
     * Same rule as setDate2: null throws, except when g() is true and c() is false, where the
     * method neither checks nor writes.
     */
    @Override
    public void setRawStatus(String value) {
        if (proxyState.g()) {
            if (proxyState.c()) {
                final Row row = proxyState.f();
                if (value == null) {
                    throw new IllegalArgumentException("Trying to set non-nullable field 'rawStatus' to null.");
                }
                row.d().N(columnInfo.rawStatusIndex, row.getIndex(), value, true);
            }
        } else {
            proxyState.e().b();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'rawStatus' to null.");
            }
            proxyState.f().a(columnInfo.rawStatusIndex, value);
        }
    }

    /**
     * Read with the same row accessor as rawStatus; only the column index differs.
     */
    @Override
    public String getDesc() {
        proxyState.e().b();
        return proxyState.f().w(columnInfo.descIndex);
    }

    /**
     * With g() false, e().b() runs before the null check, so that call happens even when the value
     * is then rejected.
     */
    @Override
    public void setDesc(String value) {
        if (proxyState.g()) {
            if (proxyState.c()) {
                final Row row = proxyState.f();
                if (value == null) {
                    throw new IllegalArgumentException("Trying to set non-nullable field 'desc' to null.");
                }
                row.d().N(columnInfo.descIndex, row.getIndex(), value, true);
            }
        } else {
            proxyState.e().b();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'desc' to null.");
            }
            proxyState.f().a(columnInfo.descIndex, value);
        }
    }

    /**
     * Built once and returned by getExpectedObjectSchemaInfo: three columns, one DATE and two
     * STRING, all with the same flag pattern, and the 3 given to the builder matches that count.
     */
    private static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();

    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("TrailCondition", 3, 0);
        builder.b("date", RealmFieldType.DATE, false, false, true);
        builder.b("rawStatus", RealmFieldType.STRING, false, false, true);
        builder.b("desc", RealmFieldType.STRING, false, false, true);
        return builder.d();
    }

    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return expectedObjectSchemaInfo;
    }

    public static TrailConditionColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new TrailConditionColumnInfo(schemaInfo);
    }

    /**
     * The column info comes from the realm's registry for TrailCondition, not from a caller, and
     * context.a() follows the construction of the proxy.
     */
    private static a2_2 createProxyFromRow(BaseRealm realm, Row row) {
        final BaseRealm.RealmObjectContext context = BaseRealm.j.get();
        context.g(realm, row, realm.U().f(TrailCondition.class), false, Collections.<String>emptyList());
        a2_2 result = new a2_2();
        context.a();
        return result;
    }

    /**
     * Rejects a proxy whose realm has a different b field than the target, and returns a proxy
     * from a realm with the same path unchanged, so no duplicate row is made.
     */
    public static TrailCondition copyOrUpdate(Realm realm, TrailConditionColumnInfo columnInfo, TrailCondition object, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy cachedRealmObject = (RealmObjectProxy) object;
            if (cachedRealmObject.D4().e() != null) {
                final BaseRealm otherRealm = ((RealmObjectProxy) object).D4().e();
                if (otherRealm.b != realm.b) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }
                if (otherRealm.getPath().equals(realm.getPath())) {
                    return object;
                }
            }
        }
        // A cache hit returns the proxy made earlier in this operation.
        BaseRealm.RealmObjectContext context = BaseRealm.j.get();
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (TrailCondition) cachedRealmObject;
        }

        // No primary key, so there is nothing to update: always copy.
        return copy(realm, columnInfo, object, update, cache, flags);
    }

    /**
     * update is accepted but never read. All three values go into the builder; since date,
     * rawStatus and desc are non-nullable in the schema, newObject is expected to hold values for
     * each of them.
     */
    public static TrailCondition copy(Realm realm, TrailConditionColumnInfo columnInfo, TrailCondition newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (TrailCondition) cachedRealmObject;
        }

        Table table = realm.D0(TrailCondition.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndexValue, flags);
        builder.B(columnInfo.dateIndex, newObject.getDate2());
        builder.j0(columnInfo.rawStatusIndex, newObject.getRawStatus());
        builder.j0(columnInfo.descIndex, newObject.getDesc());

        // Add proxy object.
        a2_2 proxy = createProxyFromRow(realm, builder.t0());
        // Caching here lets copyOrUpdate return this proxy when the same source object comes
        // again.
        cache.put(newObject, proxy);
        return proxy;
    }

    /**
     * Null input or currentDepth above maxDepth yields null. Example with a cached minDepth of 2:
     * depth 2 returns the cached copy unchanged, while depth 1 refills it and sets minDepth to 1.
     */
    public static TrailCondition createDetachedCopy(TrailCondition realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        RealmObjectProxy.CacheData<RealmModel> cachedObject = cache.get(realmObject);
        TrailCondition unmanagedObject;
        if (cachedObject == null) {
            unmanagedObject = new TrailCondition();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        } else {
            // Reuse cached object or recreate if it has a lower depth than `maxDepth`
            if (currentDepth >= cachedObject.minDepth) {
                return (TrailCondition) cachedObject.object;
            } else {
                unmanagedObject = (TrailCondition) cachedObject.object;
                cachedObject.minDepth = currentDepth;
            }
        }
        // These go to the plain TrailCondition setters, whose null handling is not this class's.
        unmanagedObject.setDate2(realmObject.getDate2());
        unmanagedObject.setRawStatus(realmObject.getRawStatus());
        unmanagedObject.setDesc(realmObject.getDesc());
        return unmanagedObject;
    }

    /**
     * Example shape: TrailCondition = proxy[{date:<Date.toString()>},{rawStatus:...},{desc:...}].
     * An object that x5 rejects prints "Invalid object" without touching the row.
     */
    @Override
    public String toString() {
        if (!RealmObject.x5(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("TrailCondition = proxy[");
        stringBuilder.append("{date:");
        stringBuilder.append(getDate2());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{rawStatus:");
        stringBuilder.append(getRawStatus());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{desc:");
        stringBuilder.append(getDesc());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Hash over realm path, table name and row index, matching equals. Row 4294967297 folds as 1 ^
     * 4294967297 and the cast keeps the low 32 bits, so it contributes 0.
     */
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

    /**
     * Equality needs the same concrete class, the same realm path, the same table name and the
     * same row index; field values are never compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        a2_2 aTrailCondition = (a2_2) o;

        String path = proxyState.e().getPath();
        String otherPath = aTrailCondition.proxyState.e().getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.f().d().r();
        String otherTableName = aTrailCondition.proxyState.f().d().r();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (proxyState.f().getIndex() != aTrailCondition.proxyState.f().getIndex()) return false;

        return true;
    }
}
