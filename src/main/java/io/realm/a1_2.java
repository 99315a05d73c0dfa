/*
 * Backs a ScoreEntry with a row of the GemRating table, so each getter and setter reads or writes
 * a column of that row through proxyState and the column indexes in GemRatingColumnInfo. Z2 has to
 * run before any accessor, because proxyState and columnInfo are only assigned there, from the
 * current thread's RealmObjectContext. To put an object into a Realm, copyOrUpdate sends it to
 * update when update is requested and a row with the same gemId exists, and to copy otherwise,
 * which builds a new row. createDetachedCopy goes the other way and fills a plain ScoreEntry. Both
 * directions share results through the caller's cache map, so each source object is converted
 * once.
 */
package io.realm;

import io.realm.exceptions.RealmException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;
import io.realm.internal.objectstore.OsObjectBuilder;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import app.model.ScoreEntry;

/**
 * Managed proxy for the "GemRating" model; reads and writes go straight to the backing row.
 */
public class a1_2 extends ScoreEntry
    implements RealmObjectProxy {

    /**
     * Holds the column index of each GemRating field, found by name in the schema, plus the
     * schema's c() value that copy and update pass to every OsObjectBuilder they create.
     */
    static final class GemRatingColumnInfo extends ColumnInfo {
        long gemIdIndex;
        long scoreIndex;
        long rawStatusIndex;
        long maxColumnIndexValue;

        GemRatingColumnInfo(OsSchemaInfo schemaInfo) {
            // The 3 equals the number of columns looked up below.
            super(3);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.b("GemRating");
            this.gemIdIndex = a("gemId", "gemId", objectSchemaInfo);
            this.scoreIndex = a("score", "score", objectSchemaInfo);
            this.rawStatusIndex = a("rawStatus", "rawStatus", objectSchemaInfo);
            this.maxColumnIndexValue = objectSchemaInfo.c();
        }

        /**
         * Copies every index from other into dest, field by field; both must be
         * GemRatingColumnInfo, otherwise the casts throw ClassCastException.
         */
        @Override
        protected final void b(ColumnInfo other, ColumnInfo dest) {
            final GemRatingColumnInfo src = (GemRatingColumnInfo) other;
            final GemRatingColumnInfo dst = (GemRatingColumnInfo) dest;
            dst.gemIdIndex = src.gemIdIndex;
            dst.scoreIndex = src.scoreIndex;
            dst.rawStatusIndex = src.rawStatusIndex;
            dst.maxColumnIndexValue = src.maxColumnIndexValue;
        }
    }

    /**
     * Both fields stay null until Z2 runs, and every accessor, toString, hashCode and equals
     * dereferences them.
     */
    private GemRatingColumnInfo columnInfo;
    private ProxyState<ScoreEntry> proxyState;

    a1_2() {
        proxyState.k();
    }

    /**
     * Returns at once once proxyState is set, so repeated calls keep the first context's values.
     * Otherwise it casts the context's c() to GemRatingColumnInfo, which fails if the context was
     * filled for another model, and hands four more context values to a fresh ProxyState.
     */
    @Override
    public void Z2() {
        if (proxyState != null) {
            return;
        }
        final BaseRealm.RealmObjectContext context = BaseRealm.j.get();
        columnInfo = (GemRatingColumnInfo) context.c();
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
     * The count lives in the gemId column; it is read as a long and cast to int, so only the low
     * 32 bits are kept.
     */
    @Override
    public int getCount() {
        proxyState.e().b();
        return (int) proxyState.f().g(columnInfo.gemIdIndex);
    }

    /**
     * gemId is the primary key. While g() is false, any assignment throws RealmException after
     * e().b(); when g() is true, the value is dropped and nothing is written.
     */
    @Override
    public void setCount(int value) {
        if (proxyState.g()) {
            // Primary Key
            return;
        }
        proxyState.e().b();
        throw new RealmException("Primary key field 'gemId' cannot be changed after object was created.");
    }

    @Override
    public int getScore() {
        proxyState.e().b();
        return (int) proxyState.f().g(columnInfo.scoreIndex);
    }

    /**
     * There are two write paths. With g() true, the value goes through the row's table with the
     * row index and a trailing true, but only when c() is also true, otherwise nothing is written.
     * With g() false, e().b() runs and then the row is set directly.
     */
    @Override
    public void setScore(int value) {
        if (proxyState.g()) {
            if (proxyState.c()) {
                final Row row = proxyState.f();
                row.d().L(columnInfo.scoreIndex, row.getIndex(), value, true);
            }
        } else {
            proxyState.e().b();
            proxyState.f().j(columnInfo.scoreIndex, value);
        }
    }

    @Override
    public String getRawStatus() {
        proxyState.e().b();
        return proxyState.f().w(columnInfo.rawStatusIndex);
    }

    /**
     * rawStatus is non-nullable, so null throws IllegalArgumentException on both paths. With g()
     * true and c() false, even null returns quietly, because neither the check nor a write runs.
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
     * Built once at class load and returned by getExpectedObjectSchemaInfo. It declares gemId,
     * score and rawStatus, matching the 3 given to the builder; gemId has its first two flags true
     * where the other columns have false.
     */
    private static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();

    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("GemRating", 3, 0);
        builder.b("gemId", RealmFieldType.INTEGER, true, true, true);
        builder.b("score", RealmFieldType.INTEGER, false, false, true);
        builder.b("rawStatus", RealmFieldType.STRING, false, false, true);
        return builder.d();
    }

    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return expectedObjectSchemaInfo;
    }

    public static GemRatingColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new GemRatingColumnInfo(schemaInfo);
    }

    /**
     * context.g receives the realm, the row and the column info registered for ScoreEntry before
     * the constructor runs, and context.a() is called right after.
     */
    private static a1_2 createProxyFromRow(BaseRealm realm, Row row) {
        final BaseRealm.RealmObjectContext context = BaseRealm.j.get();
        context.g(realm, row, realm.U().f(ScoreEntry.class), false, Collections.<String>emptyList());
        a1_2 result = new a1_2();
        context.a();
        return result;
    }

    public static ScoreEntry copyOrUpdate(Realm realm, GemRatingColumnInfo columnInfo, ScoreEntry object, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // A proxy already attached to a realm is either rejected or returned unchanged. If the b
        // fields of the two realms differ, the call throws; if the paths are the same, the object
        // already belongs here and nothing is copied.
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
        BaseRealm.RealmObjectContext context = BaseRealm.j.get();
        // The cache maps source objects to proxies made earlier in the same operation, so passing
        // the same object twice yields one proxy and one row.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (ScoreEntry) cachedRealmObject;
        }

        ScoreEntry realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.D0(ScoreEntry.class);
            long pkColumnIndex = columnInfo.gemIdIndex;
            // Looks up the count in the gemId column, where -1 means no row has it. Example:
            // update true, count 42 and no matching row, so canUpdate turns false and copy inserts
            // a new row with gemId 42.
            long rowIndex = table.h(pkColumnIndex, object.getCount());
            if (rowIndex == -1L) {
                canUpdate = false;
            } else {
                try {
                    // The proxy for the found row is built between context.g and context.a(). The
                    // a() call sits in finally so it runs even when construction throws, and the
                    // proxy is cached before update writes to it.
                    context.g(realm, table.u(rowIndex), columnInfo, false, Collections.<String> emptyList());
                    realmObject = new a1_2();
                    cache.put(object, (RealmObjectProxy) realmObject);
                } finally {
                    context.a();
                }
            }
        }

        return (canUpdate) ? update(realm, columnInfo, realmObject, object, cache, flags) : copy(realm, columnInfo, object, update, cache, flags);
    }

    /**
     * Puts all three values of newObject into a new OsObjectBuilder, and t0() then yields the Row
     * that createProxyFromRow wraps; the update flag is not read here.
     */
    public static ScoreEntry copy(Realm realm, GemRatingColumnInfo columnInfo, ScoreEntry newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (ScoreEntry) cachedRealmObject;
        }

        Table table = realm.D0(ScoreEntry.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndexValue, flags);
        builder.U(columnInfo.gemIdIndex, newObject.getCount());
        builder.U(columnInfo.scoreIndex, newObject.getScore());
        builder.j0(columnInfo.rawStatusIndex, newObject.getRawStatus());

        // Add proxy object.
        a1_2 proxy = createProxyFromRow(realm, builder.t0());
        // Cached under the source object, so later calls with the same object in this operation
        // return this proxy instead of inserting again.
        cache.put(newObject, proxy);
        return proxy;
    }

    /**
     * Returns null past maxDepth or for null input; for example, maxDepth 1 with currentDepth 2
     * gives null. Cache entries record the smallest depth at which an object was filled. With
     * minDepth 3, a call at depth 3 or 4 returns the cached copy untouched, while a call at depth
     * 2 lowers minDepth to 2 and refills the same instance.
     */
    public static ScoreEntry createDetachedCopy(ScoreEntry realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        RealmObjectProxy.CacheData<RealmModel> cachedObject = cache.get(realmObject);
        ScoreEntry unmanagedObject;
        if (cachedObject == null) {
            unmanagedObject = new ScoreEntry();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        } else {
            // Reuse cached object or recreate if it has a lower depth than `maxDepth`
            if (currentDepth >= cachedObject.minDepth) {
                return (ScoreEntry) cachedObject.object;
            } else {
                unmanagedObject = (ScoreEntry) cachedObject.object;
                cachedObject.minDepth = currentDepth;
            }
        }
        // unmanagedObject is a plain ScoreEntry, so this setCount is ScoreEntry's own and not the
        // guarded override in this class.
        unmanagedObject.setCount(realmObject.getCount());
        unmanagedObject.setScore(realmObject.getScore());
        unmanagedObject.setRawStatus(realmObject.getRawStatus());
        return unmanagedObject;
    }

    /**
     * Fills a builder with all three values of newObject, gemId included, and ends with u0()
     * rather than the t0() used by copy. The proxy found by copyOrUpdate is returned as is, and
     * cache is not read.
     */
    static ScoreEntry update(Realm realm, GemRatingColumnInfo columnInfo, ScoreEntry realmObject, ScoreEntry newObject, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        Table table = realm.D0(ScoreEntry.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndexValue, flags);
        builder.U(columnInfo.gemIdIndex, newObject.getCount());
        builder.U(columnInfo.scoreIndex, newObject.getScore());
        builder.j0(columnInfo.rawStatusIndex, newObject.getRawStatus());
        builder.u0();
        return realmObject;
    }

    /**
     * Example output: GemRating = proxy[{gemId:7},{score:3},{rawStatus:open}]; when x5 reports the
     * object unusable, the getters are never called.
     */
    @Override
    public String toString() {
        if (!RealmObject.x5(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("GemRating = proxy[");
        stringBuilder.append("{gemId:");
        stringBuilder.append(getCount());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{score:");
        stringBuilder.append(getScore());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{rawStatus:");
        stringBuilder.append(getRawStatus());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Identity is the realm path, the table name and the row index, not the field values, which
     * keeps it consistent with equals. Example: rowIndex 5 folds to 5 because its high 32 bits are
     * zero, giving 31*(31*(31*17+pathHash)+tableHash)+5.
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
     * Equal only when both objects are exactly a1_2 and share path, table name and row index; a
     * null path or table name matches only another null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        a1_2 aGemRating = (a1_2) o;

        String path = proxyState.e().getPath();
        String otherPath = aGemRating.proxyState.e().getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.f().d().r();
        String otherTableName = aGemRating.proxyState.f().d().r();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (proxyState.f().getIndex() != aGemRating.proxyState.f().getIndex()) return false;

        return true;
    }
}
