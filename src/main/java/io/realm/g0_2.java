/*
 * Proxy for RideModeLogEntry that keeps its two required fields, date and message, in a database
 * row rather than in Java fields, using column indexes resolved by the nested a_2 class. Every
 * accessor goes through proxyState, which Z2 fills from the shared BaseRealm.j context. Objects
 * move into the database through copyOrUpdate and copy, and out of it as plain RideModeLogEntry
 * instances through createDetachedCopy; both directions use a cache to map each source object to
 * its copy. Equality and hashing depend on the row's location (database path, table name and row
 * index), not on field values.
 */
package io.realm;

import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RealmObjectProxy.CacheData;
import io.realm.internal.Row;
import io.realm.internal.Table;
import io.realm.internal.c_2;
import io.realm.internal.objectstore.OsObjectBuilder;

import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.Set;

import net.daldetra.apcore.RideModeLogEntry;

public class g0_2 extends RideModeLogEntry
    implements RealmObjectProxy {

    /**
     * Built once when the class loads, and the same instance is returned to every caller of
     * getExpectedObjectSchemaInfo.
     */
    private static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchema();

    private a_2 columnInfo;
    private s_2<RideModeLogEntry> proxyState;

    g0_2() {
        proxyState.k();
    }

    @Override
    public void Z2() {
        // Returning early means only the first call builds the state, so later calls cannot
        // replace the column info or the proxy state.
        if (proxyState != null) {
            return;
        }
        final BaseRealm.d_2 context = BaseRealm.j.get();
        // This reads the same context object that newInstance fills before it constructs a proxy,
        // so the column info matches the row that context holds.
        columnInfo = (a_2) context.c();
        proxyState = new s_2<RideModeLogEntry>(this);
        proxyState.m(context.e());
        proxyState.n(context.f());
        proxyState.j(context.b());
        proxyState.l(context.d());
    }

    @Override
    public s_2<?> D4() {
        return proxyState;
    }

    @Override
    @SuppressWarnings("cast")
    public void setDate(Date value) {
        // There are two write paths, chosen by proxyState.g(). On the first path null is always
        // rejected. On the second path a false proxyState.c() returns before the null check, so
        // the write, null included, is dropped without an error.
        if (!proxyState.g()) {
            proxyState.e().b();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'date' to null.");
            }
            proxyState.f().I(columnInfo.dateIndex, value);
            return;
        }

        if (!proxyState.c()) {
            return;
        }
        Row row = proxyState.f();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'date' to null.");
        }
        // This writes through the row's table at the row's index rather than through the row
        // itself.
        row.d().I(columnInfo.dateIndex, row.getIndex(), value, true);
    }

    @Override
    @SuppressWarnings("cast")
    public Date getDate() {
        proxyState.e().b();
        return (java.util.Date) proxyState.f().l(columnInfo.dateIndex);
    }

    @Override
    @SuppressWarnings("cast")
    public void setMessage(String value) {
        // This follows the same two-path pattern as setDate, with a string write in place of a
        // date write.
        if (!proxyState.g()) {
            proxyState.e().b();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'message' to null.");
            }
            proxyState.f().a(columnInfo.messageIndex, value);
            return;
        }

        if (!proxyState.c()) {
            return;
        }
        Row row = proxyState.f();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'message' to null.");
        }
        row.d().N(columnInfo.messageIndex, row.getIndex(), value, true);
    }

    @Override
    @SuppressWarnings("cast")
    public String getMessage() {
        proxyState.e().b();
        return (java.lang.String) proxyState.f().w(columnInfo.messageIndex);
    }

    private static OsObjectSchemaInfo createExpectedObjectSchema() {
        OsObjectSchemaInfo.b_2 builder = new OsObjectSchemaInfo.b_2("RideModeLogEntry", 2, 0);
        builder.b("date", RealmFieldType.DATE, false, false, true);
        builder.b("message", RealmFieldType.STRING, false, false, true);
        return builder.d();
    }

    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return expectedObjectSchemaInfo;
    }

    public static a_2 createColumnInfo(OsSchemaInfo schemaInfo) {
        return new a_2(schemaInfo);
    }

    public static RideModeLogEntry createDetachedCopy(RideModeLogEntry realmObject, int currentDepth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
        // Depth limits the walk. For example, with maxDepth 0, a call at currentDepth 1 returns
        // null, and a null source always yields null.
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        CacheData<RealmModel> cachedObject = (CacheData) cache.get(realmObject);
        RideModeLogEntry unmanagedObject;
        if (cachedObject == null) {
            unmanagedObject = new RideModeLogEntry();
            cache.put(realmObject, new CacheData(currentDepth, unmanagedObject));
        } else if (currentDepth >= cachedObject.minDepth) {
            return (RideModeLogEntry) cachedObject.object;
        } else {
            unmanagedObject = (RideModeLogEntry) cachedObject.object;
            cachedObject.minDepth = currentDepth;
        }
        unmanagedObject.setDate(realmObject.getDate());
        unmanagedObject.setMessage(realmObject.getMessage());
        return unmanagedObject;
    }

    private static g0_2 newInstance(BaseRealm realm, Row row) {
        BaseRealm.d_2 objectContext = BaseRealm.j.get();
        // The context is filled before the constructor runs and objectContext.a() is called only
        // after it, so the order of these three steps must stay as it is.
        objectContext.g(realm, row, realm.U().f(RideModeLogEntry.class), false, Collections.emptyList());
        g0_2 obj = new g0_2();
        objectContext.a();
        return obj;
    }

    public static RideModeLogEntry copyOrUpdate(Realm realm, a_2 columnInfo, RideModeLogEntry object, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).D4().e() != null) {
            s_2<?> objectProxyState = ((RealmObjectProxy) object).D4();
            BaseRealm baseRealm = objectProxyState.e();
            // Objects whose database instances differ in b are rejected with an exception. Those
            // with the same path are returned unchanged, and any other managed or unmanaged object
            // falls through to the cache or to copy.
            if (baseRealm.b != realm.b) {
                throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
            } else if (baseRealm.getPath().equals(realm.getPath())) {
                return object;
            }
        }
        BaseRealm.d_2 threadContext = BaseRealm.j.get();
        RealmObjectProxy cachedRealmObject = (RealmObjectProxy) cache.get(object);
        return cachedRealmObject != null ? (RideModeLogEntry) cachedRealmObject : copy(realm, columnInfo, object, update, cache, flags);
    }

    public static RideModeLogEntry copy(Realm realm, a_2 columnInfo, RideModeLogEntry newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        RealmObjectProxy cachedRealmObject = (RealmObjectProxy) cache.get(newObject);
        if (cachedRealmObject != null) {
            return (RideModeLogEntry) cachedRealmObject;
        }
        Table table = realm.D0(RideModeLogEntry.class);
        // The row is built in one pass: each field is staged by column index, and then t0()
        // produces the row that newInstance wraps.
        OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndexValue, flags);
        builder.B(columnInfo.dateIndex, newObject.getDate());
        builder.j0(columnInfo.messageIndex, newObject.getMessage());
        g0_2 realmObjectCopy = newInstance(realm, builder.t0());
        // Caching the new proxy under its source means that a repeated copy of the same object in
        // this operation returns this proxy rather than a second row.
        cache.put(newObject, realmObjectCopy);
        return realmObjectCopy;
    }

    @Override
    public int hashCode() {
        String realmName = proxyState.e().getPath();
        String tableName = proxyState.f().d().r();
        long rowIndex = proxyState.f().getIndex();
        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // This folds the 64-bit row index into an int by XOR-ing its high half into its low half;
        // for example, an index of 5 contributes 5.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // An exact class match is required, so a subclass or a plain RideModeLogEntry is never
        // equal to a proxy, even with the same field values.
        if (o == null || getClass() != o.getClass()) return false;

        g0_2 aRideModeLogEntry = (g0_2)o;

        String path = proxyState.e().getPath();
        String otherPath = aRideModeLogEntry.proxyState.e().getPath();
        // Paths and table names are compared null-safely, so two null values count as equal.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.f().d().r();
        String otherTableName = aRideModeLogEntry.proxyState.f().d().r();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (proxyState.f().getIndex() != aRideModeLogEntry.proxyState.f().getIndex()) return false;

        return true;
    }

    @Override
    public String toString() {
        // When z_2.x5 returns false, the fixed text is returned and no getter is called.
        if (!z_2.x5(this)) {
            return "Invalid object";
        }
        return "RideModeLogEntry = proxy[" +
                "{date:" +
                getDate() +
                "}" +
                "," +
                "{message:" +
                getMessage() +
                "}" +
                "]";
    }

    static final class a_2 extends c_2 {
        long dateIndex;
        long messageIndex;
        long maxColumnIndexValue;

        a_2(OsSchemaInfo schemaInfo) {
            super(2);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.b("RideModeLogEntry");
            // Each index is looked up by field name in the RideModeLogEntry schema taken from
            // schemaInfo.
            this.dateIndex = a("date", "date", objectSchemaInfo);
            this.messageIndex = a("message", "message", objectSchemaInfo);
            this.maxColumnIndexValue = objectSchemaInfo.c();
        }

        @Override
        protected final void b(c_2 rawSrc, c_2 rawDst) {
            // Both arguments must be a_2 instances, otherwise the casts throw ClassCastException.
            // All three values are copied, including maxColumnIndexValue, which copy passes to
            // OsObjectBuilder.
            final a_2 src = (a_2) rawSrc;
            final a_2 dst = (a_2) rawDst;
            dst.dateIndex = src.dateIndex;
            dst.messageIndex = src.messageIndex;
            dst.maxColumnIndexValue = src.maxColumnIndexValue;
        }
    }
}
