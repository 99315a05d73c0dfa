/*
 * Gives Tag a Realm-backed form whose single string value lives in the "activity" column of the
 * "CampgroundActivity" table rather than in the Java object. The schema is built once at class
 * load, and a_2 resolves the column key from it. copyOrUpdate and y5 insert an unmanaged Tag as a
 * new row and wrap that row via E5, while B5 turns a stored object back into a plain Tag. Reads
 * and writes go through proxyState, which Z2 fills from the thread-local context that E5 sets up
 * around construction.
 */
package io.realm;

import io.realm.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;
import io.realm.internal.objectstore.OsObjectBuilder;
import app.model.Tag;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

public class o0_2 extends Tag
        implements RealmObjectProxy {

    private static final OsObjectSchemaInfo e = C5();
    private ProxyState<Tag> proxyState;
    private o0_2.a_2 columnInfo;

    o0_2() {
        proxyState.k();
    }


    /**
     * Holds the column key for "activity" and the value from c() of the "CampgroundActivity"
     * schema, looked up by name from the schema info passed in.
     */
    static final class a_2 extends ColumnInfo {
        long activityIndex;
        long e;

        a_2(OsSchemaInfo schemaInfo1) {
            super(1);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo1.b("CampgroundActivity");
            activityIndex = this.a("activity", "activity", objectSchemaInfo);
            this.e = objectSchemaInfo.c();
        }

        /**
         * Copies both the column key and e, so a copied info resolves the same column as its
         * source.
         */
        @Override
        protected final void b(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final o0_2.a_2 src = (o0_2.a_2) rawSrc;
            final o0_2.a_2 dst = (o0_2.a_2) rawDst;
            dst.activityIndex = src.activityIndex;
            dst.e = src.e;
        }
    }
    public static o0_2.a_2 createColumnInfo(OsSchemaInfo schemaInfo1) {
        return new o0_2.a_2(schemaInfo1);
    }


    /**
     * Makes a plain Tag copy, stopping with null once newObjectCurrentDepth exceeds maxDepth. The
     * cache maps each source to its copy and the depth it was made at. If a source was copied at
     * depth 1 and is met again at depth 2, the cached copy is returned as is. If it is met again
     * at depth 0, the same copy is reused, its depth is lowered to 0 and its field is set again.
     */
    public static Tag B5(Tag realmObject, int newObjectCurrentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        if (newObjectCurrentDepth > maxDepth || realmObject == null) {
            return null;
        }
        RealmObjectProxy.CacheData<RealmModel> cachedObject = cache.get(realmObject);
        Tag unmanagedObject;
        if (cachedObject == null) {
            unmanagedObject = new Tag();
            cache.put(realmObject, new RealmObjectProxy.CacheData<>(newObjectCurrentDepth, unmanagedObject));
        } else {
            if (newObjectCurrentDepth >= cachedObject.a) {
                return (Tag) cachedObject.b;
            } else {
                unmanagedObject = (Tag) cachedObject.b;
                cachedObject.a = newObjectCurrentDepth;
            }
        }
        unmanagedObject.D2(realmObject.j5());
        return unmanagedObject;
    }

    /**
     * Declares one STRING property named "activity" on "CampgroundActivity"; the result is kept in
     * the static field e and served by D5.
     */
    private static OsObjectSchemaInfo C5() {
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo
                .Builder("CampgroundActivity", 1, 0);
        builder.b("activity", RealmFieldType.STRING, false, false, true);
        return builder.d();
    }

    public static OsObjectSchemaInfo D5() {
        return e;
    }


    /**
     * The context is filled with the realm, the row and Tag's column info before the constructor
     * runs, and it is cleared with a() right after, so it is only valid while the new object is
     * being built.
     */
    private static o0_2 E5(BaseRealm baseRealm, Row row) {
        BaseRealm.RealmObjectContext context = BaseRealm.j.get();
        context.g(baseRealm, row, baseRealm.U().f(Tag.class), false, Collections.<String>emptyList());
        o0_2 obj = new o0_2();
        context.a();
        return obj;
    }

    /**
     * Inserts a new row even when update is true. The cache lookup makes a Tag that is reached
     * several times within one copy become one row.
     */
    public static Tag y5(Realm realm, o0_2.a_2 columnInfo, Tag object, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (Tag) cachedRealmObject;
        }

        Table table = realm.D0(Tag.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.e, flags);
        // The object's field is read through its j5 getter and then passed to the builder under
        // the column key from columnInfo.
        builder.j0(columnInfo.activityIndex, object.j5());

        o0_2 realmObject = E5(realm, builder.t0());
        cache.put(object, realmObject);

        return realmObject;
    }
    /**
     * An object already held by a realm on the same path is returned unchanged. An object held by
     * a realm whose b differs is rejected. Anything else is taken from the cache or inserted
     * through y5.
     */
    public static Tag copyOrUpdate(Realm realm, o0_2.a_2 columnInfo, Tag object, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy proxy = (RealmObjectProxy) object;
            if (proxy.D4().e() != null) {
                BaseRealm otherRealm = proxy.D4().e();
                if (otherRealm.b != realm.b) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }
                if (otherRealm.getPath().equals(realm.getPath())) {
                    return object;
                }
            }
        }
        BaseRealm.RealmObjectContext contextScope = BaseRealm.j.get();
        RealmObjectProxy cachedRealmObject = cache.get(object);
        return (cachedRealmObject != null)
                ? (Tag) cachedRealmObject
                : y5(realm, columnInfo, object, update, cache, flags);
    }



    @Override
    public void D2(String value) {
        // In both branches null is rejected, because the column was declared non-nullable. When
        // g() is true, the value is written only if c() also holds, and it goes through the row's
        // table at the row's index. Otherwise the realm is checked with b() before the row is set
        // directly.
        if (proxyState.g()) {
            if (proxyState.c()) {
                Row row = proxyState.f();
                if (value == null) {
                    throw new IllegalArgumentException("Trying to set non-nullable field 'activity' to null.");
                }
                row.d().N(columnInfo.activityIndex, row.getIndex(), value, true);
            }
        } else {
            proxyState.e().b();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'activity' to null.");
            }
            proxyState.f().a(columnInfo.activityIndex, value);
        }
    }

    @Override
    public ProxyState<?> D4() {
        return proxyState;
    }

    /**
     * Returns early once proxyState exists, so a second call cannot swap in another row. On the
     * first call it copies the column info, realm, row and other settings from the thread-local
     * context.
     */
    @Override
    public void Z2() {
        if (proxyState != null) {
            return;
        }
        BaseRealm.RealmObjectContext context = BaseRealm.j.get();
        this.columnInfo = (o0_2.a_2) context.c();
        this.proxyState = new ProxyState<>(this);
        proxyState.m(context.e());
        proxyState.n(context.f());
        proxyState.j(context.b());
        proxyState.l(context.d());
    }

    /**
     * Two objects are equal only when they have the same class, the same realm path, the same
     * table name and the same row index. The field values are not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        o0_2 aCampgroundActivity = (o0_2) o;

        String path = proxyState.e().getPath();
        String otherPath = aCampgroundActivity.proxyState.e().getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.f().d().r();
        String otherTableName = aCampgroundActivity.proxyState.f().d().r();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (proxyState.f().getIndex() != aCampgroundActivity.proxyState.f().getIndex()) return false;

        return true;
    }

    /**
     * Hashes the same three parts that equals compares, so equal objects hash alike. The XOR of
     * the long index's high and low halves folds it into one int.
     */
    @Override
    public int hashCode() {
        String path = proxyState.e().getPath();
        String tableName = proxyState.f().d().r();
        long rowIndex = proxyState.f().getIndex();

        int result = 17;
        result = 31 * result + ((path != null) ? path.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * The realm is checked with b() before the string is read from the "activity" column.
     */
    @Override
    public String j5() {
        proxyState.e().b();
        return proxyState.f().w(columnInfo.activityIndex);
    }

    /**
     * For a valid object the result looks like CampgroundActivity = proxy[{activity:hiking}]. An
     * object failing x5 prints "Invalid object" without touching the row.
     */
    @Override
    public String toString() {
        if (!RealmObject.x5(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("CampgroundActivity = proxy[");
        stringBuilder.append("{activity:");
        stringBuilder.append(j5());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }


}
