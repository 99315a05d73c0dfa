/*
 * Maps the ApUser model onto a Realm table row. The nested a_2 holds the column indices found in
 * the "ApUser" schema, and k0_2 is a proxy whose getters and setters read and write those columns
 * through its ProxyState. Z2 binds a proxy using values taken from the context returned by
 * BaseRealm.j.get(); newProxyInstance and copyOrUpdate fill that context with g(...) before
 * constructing a proxy and call a() afterwards. copyOrUpdate chooses between three outcomes:
 * return a managed object unchanged, update the row found by id, or insert a new row through copy.
 * createDetachedCopy goes the other way, building plain ApUser objects with a cache keyed on
 * depth.
 */
package io.realm;

import model.ApUser;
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

public class k0_2 extends ApUser implements RealmObjectProxy {

    /**
     * Column indices of the "ApUser" table, looked up by field name in the schema passed in; each
     * accessor in k0_2 addresses its column through these fields rather than through fixed
     * numbers.
     */
    static final class a_2 extends ColumnInfo {
        long idIndex;
        long nameIndex;
        long avatarIndex;
        /**
         * Taken from the schema's c() and passed to every OsObjectBuilder that copy and update
         * create.
         */
        long maxColumnIndexValue;

        a_2(OsSchemaInfo schemaInfo) {
            // The 3 passed to super matches the three columns registered below.
            super(3);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.b("ApUser");
            this.idIndex = a("id", "id", objectSchemaInfo);
            this.nameIndex = a("name", "name", objectSchemaInfo);
            this.avatarIndex = a("avatar", "avatar", objectSchemaInfo);
            this.maxColumnIndexValue = objectSchemaInfo.c();
        }

        @Override
        protected final void b(ColumnInfo src, ColumnInfo dst) {
            a_2 src2 = (a_2) src;
            a_2 dst2 = (a_2) dst;
            dst2.idIndex = src2.idIndex;
            dst2.nameIndex = src2.nameIndex;
            dst2.avatarIndex = src2.avatarIndex;
            dst2.maxColumnIndexValue = src2.maxColumnIndexValue;
        }
    }

    /**
     * Built once when the class loads, so getExpectedObjectSchemaInfo returns the same instance on
     * every call.
     */
    private static final OsObjectSchemaInfo schemaInfo = createExpectedObjectSchemaInfo();

    private a_2 columnInfo;
    private ProxyState<ApUser> proxyState;

    k0_2() {
        proxyState.k();
    }

    // Binds this proxy to the realm, row and column info of the current object context.
    @Override
    public void Z2() {
        // Returns at once if the proxy is already bound, so a second call never replaces the row
        // or the column info.
        if (proxyState != null) {
            return;
        }
        // Reads whatever a prior obj.g(...) call placed in the shared context, which is why the
        // proxy constructions in copyOrUpdate and newProxyInstance sit between g(...) and a().
        BaseRealm.RealmObjectContext obj = BaseRealm.j.get();
        this.columnInfo = (a_2) obj.c();
        ProxyState<ApUser> proxyState2 = new ProxyState<>(this);
        this.proxyState = proxyState2;
        proxyState2.m(obj.e());
        this.proxyState.n(obj.f());
        this.proxyState.j(obj.b());
        this.proxyState.l(obj.d());
    }

    @Override
    public int getIdValue() {
        this.proxyState.e().b();
        return (int) this.proxyState.f().g(this.columnInfo.idIndex);
    }

    @Override
    public void setIdValue(int value) {
        // The primary key can't be rewritten through a proxy: when g() is false the call throws,
        // and when g() is true the value is silently ignored.
        if (!this.proxyState.g()) {
            this.proxyState.e().b();
            throw new RealmException("Primary key field 'id' cannot be changed after object was created.");
        }
    }

    @Override
    public String getNameValue() {
        this.proxyState.e().b();
        return this.proxyState.f().w(this.columnInfo.nameIndex);
    }

    @Override
    public void setNameValue(String value) {
        // When g() is true, the write goes through the Row's d() object, addressed by column index
        // and row index; if c() is false in that mode, the value is dropped without an error.
        if (this.proxyState.g()) {
            if (!this.proxyState.c()) {
                return;
            }
            Row row = this.proxyState.f();
            // name is registered as non-nullable, so null is refused on both paths before anything
            // is written.
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'name' to null.");
            }
            row.d().N(this.columnInfo.nameIndex, row.getIndex(), value, true);
            return;
        }
        this.proxyState.e().b();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'name' to null.");
        }
        this.proxyState.f().a(this.columnInfo.nameIndex, value);
    }

    @Override
    public String getAvatarValue() {
        this.proxyState.e().b();
        return this.proxyState.f().w(this.columnInfo.avatarIndex);
    }

    @Override
    public void setAvatarValue(String value) {
        // Same two paths as setNameValue, but avatar accepts null: a null value goes to M(...) on
        // the first path or to r(...) on the second instead of raising an exception.
        if (this.proxyState.g()) {
            if (!this.proxyState.c()) {
                return;
            }
            Row row = this.proxyState.f();
            if (value == null) {
                row.d().M(this.columnInfo.avatarIndex, row.getIndex(), true);
                return;
            } else {
                row.d().N(this.columnInfo.avatarIndex, row.getIndex(), value, true);
                return;
            }
        }
        this.proxyState.e().b();
        if (value == null) {
            this.proxyState.f().r(this.columnInfo.avatarIndex);
        } else {
            this.proxyState.f().a(this.columnInfo.avatarIndex, value);
        }
    }

    @Override
    public ProxyState<?> D4() {
        return this.proxyState;
    }

    /**
     * Declares three fields: id as INTEGER with flags true,true,true, then name and avatar as
     * STRING. avatar's last flag is false where name's is true, and avatar is also the only field
     * whose setter accepts null.
     */
    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("ApUser", 3, 0);
        builder.b("id", RealmFieldType.INTEGER, true, true, true);
        RealmFieldType realmFieldType = RealmFieldType.STRING;
        builder.b("name", realmFieldType, false, false, true);
        builder.b("avatar", realmFieldType, false, false, false);
        return builder.d();
    }

    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return schemaInfo;
    }

    public static a_2 createColumnInfo(OsSchemaInfo schemaInfo2) {
        return new a_2(schemaInfo2);
    }

    /**
     * Returns the realm-managed counterpart of object. Example with update true: if object has id
     * 7 and no row holds id 7, h(...) returns -1, update becomes false, and copy inserts a new
     * row. If such a row exists, a proxy is bound to it, recorded in map, and update writes
     * object's fields into that row.
     */
    public static ApUser copyOrUpdate(Realm realm, a_2 columnInfo2, ApUser object, boolean update, Map<RealmModel, RealmObjectProxy> map, Set<ImportFlag> set) {
        // Objects already managed by this realm are returned unchanged.
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy proxy = (RealmObjectProxy) object;
            if (proxy.D4().e() != null) {
                BaseRealm baseRealm = proxy.D4().e();
                // A proxy from a realm whose b differs throws. With the same b and the same path,
                // the object already lives here and is returned as is. With the same b but another
                // path, execution falls through and the object is copied.
                if (baseRealm.b != realm.b) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                } else if (baseRealm.getPath().equals(realm.getPath())) {
                    return object;
                }
            }
        }
        BaseRealm.RealmObjectContext obj = BaseRealm.j.get();
        // map remembers source objects already converted in this call tree, so a source reached
        // twice yields a single proxy.
        RealmObjectProxy proxy2 = map.get(object);
        if (proxy2 != null) {
            return (ApUser) proxy2;
        }
        k0_2 realmObject = null;
        if (update) {
            Table table = realm.D0(ApUser.class);
            long rowIndex = table.h(columnInfo2.idIndex, object.getIdValue());
            if (rowIndex == -1) {
                update = false;
            } else {
                // try/finally makes a() follow g() on the context even when reading the row or
                // constructing the proxy throws.
                try {
                    obj.g(realm, table.u(rowIndex), columnInfo2, false, Collections.emptyList());
                    realmObject = new k0_2();
                    map.put(object, realmObject);
                } finally {
                    obj.a();
                }
            }
        }
        if (update) {
            return update(realm, columnInfo2, realmObject, object, map, set);
        }
        return copy(realm, columnInfo2, object, update, map, set);
    }

    /**
     * Inserts a new row from object's three values: the builder collects them by column index,
     * t0() yields the Row, and newProxyInstance binds a proxy to it. map is updated so later
     * lookups of object return that proxy. The update argument is not read here.
     */
    public static ApUser copy(Realm realm, a_2 columnInfo2, ApUser object, boolean update, Map<RealmModel, RealmObjectProxy> map, Set<ImportFlag> set) {
        RealmObjectProxy proxy = map.get(object);
        if (proxy != null) {
            return (ApUser) proxy;
        }
        Table table = realm.D0(ApUser.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo2.maxColumnIndexValue, set);
        builder.U(columnInfo2.idIndex, object.getIdValue());
        builder.j0(columnInfo2.nameIndex, object.getNameValue());
        builder.j0(columnInfo2.avatarIndex, object.getAvatarValue());
        k0_2 realmObject = newProxyInstance(realm, builder.t0());
        map.put(object, realmObject);
        return realmObject;
    }

    /**
     * Builds an unmanaged ApUser for depth i with limit i2, returning null past the limit or for a
     * null input. The cache keeps the shallowest depth each copy was made for. Example: an object
     * first copied at depth 3 and then requested at depth 1 is reused, its minDepth drops to 1,
     * and its fields are filled again. A request at depth 3 or deeper returns the cached object
     * untouched.
     */
    public static ApUser createDetachedCopy(ApUser realmObject, int i, int i2, Map<RealmModel, CacheData<RealmModel>> map) {
        ApUser apUser;
        if (i > i2 || realmObject == null) {
            return null;
        }
        CacheData cacheData = map.get(realmObject);
        if (cacheData == null) {
            apUser = new ApUser();
            map.put(realmObject, new CacheData<>(i, apUser));
        } else if (i >= cacheData.minDepth) {
            return (ApUser) cacheData.object;
        } else {
            apUser = (ApUser) cacheData.object;
            cacheData.minDepth = i;
        }
        // These setters run on a plain ApUser rather than a k0_2, so the primary-key check in the
        // proxy's setIdValue does not apply.
        apUser.setIdValue(realmObject.getIdValue());
        apUser.setNameValue(realmObject.getNameValue());
        apUser.setAvatarValue(realmObject.getAvatarValue());
        return apUser;
    }

    /**
     * Fills the shared context with the realm, the row and the ApUser column info from
     * baseRealm.U().f(...), then constructs the proxy, which takes its binding from that context,
     * and calls a() afterwards.
     */
    private static k0_2 newProxyInstance(BaseRealm baseRealm, Row row) {
        BaseRealm.RealmObjectContext obj = BaseRealm.j.get();
        obj.g(baseRealm, row, baseRealm.U().f(ApUser.class), false, Collections.emptyList());
        k0_2 realmObjectProxy = new k0_2();
        obj.a();
        return realmObjectProxy;
    }

    /**
     * Writes object's id, name and avatar through a builder on the ApUser table and then calls
     * u0(). apUser is returned exactly as passed, so the caller gets the proxy that copyOrUpdate
     * bound to the existing row. map is not read here.
     */
    static ApUser update(Realm realm, a_2 columnInfo2, ApUser apUser, ApUser object, Map<RealmModel, RealmObjectProxy> map, Set<ImportFlag> set) {
        OsObjectBuilder builder = new OsObjectBuilder(realm.D0(ApUser.class), columnInfo2.maxColumnIndexValue, set);
        builder.U(columnInfo2.idIndex, object.getIdValue());
        builder.j0(columnInfo2.nameIndex, object.getNameValue());
        builder.j0(columnInfo2.avatarIndex, object.getAvatarValue());
        builder.u0();
        return apUser;
    }

    @Override
    public String toString() {
        // An object that fails RealmObject.x5 prints a fixed text instead of reading its columns.
        if (!RealmObject.x5(this)) {
            return "Invalid object";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("ApUser = proxy[");
        sb.append("{id:");
        sb.append(getIdValue());
        sb.append("}");
        sb.append(",");
        sb.append("{name:");
        sb.append(getNameValue());
        sb.append("}");
        sb.append(",");
        sb.append("{avatar:");
        sb.append(getAvatarValue() != null ? getAvatarValue() : "null");
        sb.append("}");
        sb.append("]");
        return sb.toString();
    }

    @Override
    public int hashCode() {
        // Combines the realm path, the name string from d().r() and the row index, which are the
        // three parts equals compares, so equal proxies hash alike. The seed is 17 * 31 = 527, and
        // the long index is folded to an int by xoring its high and low halves; for example, index
        // 5 contributes 5.
        String path = this.proxyState.e().getPath();
        String name = this.proxyState.f().d().r();
        long index = this.proxyState.f().getIndex();
        return ((((527 + (path != null ? path.hashCode() : 0)) * 31) + (name != null ? name.hashCode() : 0)) * 31) + ((int) (index ^ (index >>> 32)));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Two proxies are equal only if they are the same class and share the path, the d().r()
        // name and the row index. A null path or name matches only another null.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        k0_2 other = (k0_2) o;
        String path = this.proxyState.e().getPath();
        String path2 = other.proxyState.e().getPath();
        if (path == null ? path2 != null : !path.equals(path2)) {
            return false;
        }
        String name = this.proxyState.f().d().r();
        String name2 = other.proxyState.f().d().r();
        if (name == null ? name2 != null : !name.equals(name2)) {
            return false;
        }
        return this.proxyState.f().getIndex() == other.proxyState.f().getIndex();
    }
}
