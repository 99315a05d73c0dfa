/*
 * Managed proxy for PackageRef: its accessors read and write a Row through ProxyState, not the
 * superclass fields. copyOrUpdate, when update is set, looks up an existing row by id and rewrites
 * it through update; otherwise insert builds a new row with OsObjectBuilder. Both record results
 * in the shared cache, so one source object maps to one proxy. Construction needs proxyState
 * already filled from the thread-local RealmObjectContext, which copy and copyOrUpdate set just
 * before new and clear afterwards. createDetachedCopy goes the other way and fills a plain
 * PackageRef.
 */
package io.realm;

import app.model.PackageRef;
import io.realm.exceptions.RealmException;
import io.realm.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;
import io.realm.internal.objectstore.OsObjectBuilder;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

public class PackageRefRealmProxy extends PackageRef
        implements RealmObjectProxy {

    // instance 变量
    private PackageRefColumnInfo columnInfo;
    /**
     * Holds realm, row, default-value flag and excluded fields; it is assigned only in Z2, and it
     * stays null until then.
     */
    private ProxyState<PackageRef> proxyState;

    // 构造器
    PackageRefRealmProxy() {
        // proxyState must already be set when this body runs, since it is dereferenced with no
        // null check.
        proxyState.k();
    }

    // 记录基本元数据
    private static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();

    /*--------------------------- 对外方法 ---------------------------*/

    // 列信息
    static final class PackageRefColumnInfo extends ColumnInfo {
        /**
         * Column keys are resolved by name from the runtime schema, not fixed at compile time.
         */
        long idIndex;  long installableIndex;
        long maxColumnIndex;

        PackageRefColumnInfo(OsSchemaInfo schemaInfo) {
            // The 2 matches the two columns registered below.
            super(2);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("PackageRef");
            this.idIndex = addColumnDetails("id", "id", objectSchemaInfo);
            this.installableIndex = addColumnDetails("installable", "installable", objectSchemaInfo);
            // This value sizes every OsObjectBuilder created for this class.
            this.maxColumnIndex = objectSchemaInfo.c();
        }

        @Override
        protected final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            // Both arguments must be PackageRefColumnInfo; any other ColumnInfo fails with
            // ClassCastException.
            final PackageRefColumnInfo src = (PackageRefColumnInfo) rawSrc;
            final PackageRefColumnInfo dst = (PackageRefColumnInfo) rawDst;
            dst.idIndex = src.idIndex;
            dst.installableIndex = src.installableIndex;
            dst.maxColumnIndex = src.maxColumnIndex;
        }
    }

    // 基本插入方法
    public static PackageRef insert(Realm realm, PackageRefColumnInfo columnInfo, PackageRef object, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // A cache hit returns the proxy made earlier for the same source object, so no second row
        // is written.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (PackageRef) cachedRealmObject;
        }

        Table table = realm.D0(PackageRef.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndex, flags);

        builder.addInteger(columnInfo.idIndex, object.getId());
        builder.addBoolean(columnInfo.installableIndex, object.isInstallable());

        // t0() yields the Row of the newly written object, and copy wraps that Row in a proxy.
        PackageRefRealmProxy realmObject = copy(realm, builder.t0());
        cache.put(object, realmObject);
        return realmObject;
    }

    // 基本复制或更新方法
    public static PackageRef copyOrUpdate(Realm realm, PackageRefColumnInfo columnInfo, PackageRef object, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy realmObjectProxy = (RealmObjectProxy) object;
            // Only an object already attached to a realm takes this path; unmanaged objects fall
            // through to copying.
            if (realmObjectProxy.D4().e() != null) {
                BaseRealm otherRealm = realmObjectProxy.D4().e();
                // Realms whose b fields differ are refused outright.
                if (otherRealm.b != realm.b) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }
                // Same file path means the object already lives here, so it is returned as is
                // without copying.
                if (otherRealm.getPath().equals(realm.getPath())) {
                    return object;
                }
            }
        }
        BaseRealm.RealmObjectContext realmObjectContext = BaseRealm.j.get();
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (PackageRef) cachedRealmObject;
        }

        PackageRefRealmProxy realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.D0(PackageRef.class);
            long pkColumnIndex = columnInfo.idIndex;
            // h finds a row by id. For example, if no row has id 7 it returns -1, canUpdate
            // becomes false, and insert creates the row instead.
            long rowIndex = table.h(pkColumnIndex, object.getId());
            if (rowIndex != -1L) {
                try {
                    // The context must be set before new so that the constructor path picks up
                    // this row and column info.
                    realmObjectContext.set(realm, table.u(rowIndex), columnInfo, false, Collections.<String> emptyList());
                    realmObject = new PackageRefRealmProxy();
                    cache.put(object, realmObject);
                } finally {
                    // Clearing in finally stops a failed construction from leaving this row in the
                    // thread-local context for the next proxy.
                    realmObjectContext.a();
                }
            } else {
                canUpdate = false;
            }
        }

        // update rewrites the found row in place, while insert always creates a new one.
        return (canUpdate) ? update(realm, columnInfo, realmObject, object, cache, flags) : insert(realm, columnInfo, object, update, cache, flags);
    }

    public static PackageRefColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new PackageRefColumnInfo(schemaInfo);
    }

    public static PackageRef createDetachedCopy(PackageRef realmObject, int currentDepth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
        // A depth past maxDepth or a null source ends the copy. With maxDepth 0, depth 0 is copied
        // and depth 1 returns null.
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }

        CacheData<RealmModel> cachedObject = cache.get(realmObject);
        PackageRef unmanagedObject;
        if (cachedObject == null) {
            unmanagedObject = new PackageRef();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        } else {
            // 已经以不更深的深度缓存，直接返回缓存的对象
            if (currentDepth >= cachedObject.a) {
                return (PackageRef) cachedObject.b;
            }
            // The object was cached at a deeper level and is now reached shallower, for example
            // cached at 2 and now seen at 1. The same instance is refilled and its depth is
            // lowered.
            unmanagedObject = (PackageRef) cachedObject.b;
            cachedObject.a = currentDepth; // 更新此对象的“最小深度” 
        }

        // 简单属性
        unmanagedObject.setId(realmObject.getId());
        unmanagedObject.setInstallable(realmObject.isInstallable());

        return unmanagedObject;
    }

    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        // The 2 equals the number of persisted properties added below.
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("PackageRef", 2, 0);
        // id is the field copyOrUpdate searches by and the field setId refuses to change once the
        // object exists.
        builder.addPersistedProperty("id", RealmFieldType.INTEGER, true, true, true);
        builder.addPersistedProperty("installable", RealmFieldType.BOOLEAN, false, false, true);
        return builder.d();
    }

    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return expectedObjectSchemaInfo;
    }

    private static PackageRefRealmProxy copy(BaseRealm realm, Row row) {
        BaseRealm.RealmObjectContext objectContext = BaseRealm.j.get();
        // Column info comes from the realm's own schema cache, not from a caller-supplied
        // columnInfo.
        objectContext.set(realm, row, realm.U().f(PackageRef.class), false, Collections.<String> emptyList());
        PackageRefRealmProxy realmObject = new PackageRefRealmProxy();
        objectContext.a();
        return realmObject;
    }

    /**
     * Both fields are rewritten, and the proxy passed in is returned rather than a new one.
     */
    static PackageRef update(Realm realm, PackageRefColumnInfo columnInfo, PackageRef realmObject, PackageRef newObject, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        Table table = realm.D0(PackageRef.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndex, flags);

        // 需要更新类型的所有字段。
        // 其他字段将保持原样。
        builder.addInteger(columnInfo.idIndex, newObject.getId());
        builder.addBoolean(columnInfo.installableIndex, newObject.isInstallable());

        // u0() writes the collected values; unlike insert, no new proxy is made.
        builder.u0();
        return realmObject;
    }

    /*--------------------------- Realm proxy接口方法 ---------------------------*/

    @Override
    public ProxyState<?> D4() {
        return proxyState;
    }

    @Override
    @SuppressWarnings("cast")
    public void Z2() {
        // A second call does nothing, so a proxy is bound to a row only once.
        if (proxyState != null) {
            return;
        }
        BaseRealm.RealmObjectContext objectContext = BaseRealm.j.get();
        // The context must carry a PackageRefColumnInfo, or the cast fails.
        this.columnInfo = (PackageRefColumnInfo) objectContext.c();
        proxyState = new ProxyState<>(this);
        proxyState.setRealm$realm(objectContext.e());
        proxyState.setRow$realm(objectContext.f());
        proxyState.setAcceptDefaultValue$realm(objectContext.b());
        proxyState.setExcludeFields$realm(objectContext.d());
    }

    /*--------------------------- 被对象规则管理的接口 ---------------------------*/

    @Override
    @SuppressWarnings("cast")
    public int getId() {
        // Every accessor calls b() on the realm before it touches the row.
        proxyState.e().b();
        // The row stores a long, which is narrowed to int here.
        return (int) proxyState.f().g(columnInfo.idIndex);
    }

    @Override
    @SuppressWarnings("cast")
    public void setId(int value) {
        // When g() is true the call is ignored, and the value written by the builder stands;
        // otherwise any change throws.
        if (proxyState.g()) {
            // 构造期间不修改主键
        } else {
            proxyState.e().b();
            throw new RealmException("Primary key field 'id' cannot be changed after object was created.");
        }
    }

    @Override
    @SuppressWarnings("cast")
    public boolean isInstallable() {
        proxyState.e().b();
        return (boolean) proxyState.f().f(columnInfo.installableIndex);
    }

    @Override
    @SuppressWarnings("cast")
    public void setInstallable(boolean value) {
        if (proxyState.g()) {
            // When c() is false the value is dropped without writing.
            if (!proxyState.c()) {
                return;
            }
            Row row = proxyState.f();
            // Writes through the table by row index instead of through the Row.
            row.d().setBoolean(columnInfo.installableIndex, row.getIndex(), value, true);
        } else {
            proxyState.e().b();
            proxyState.f().setBoolean(columnInfo.installableIndex, value);
        }
    }

    /*--------------------------- 记录对象方法 ---------------------------*/

    @Override
    public String toString() {
        // An invalid object prints a placeholder and never touches its row.
        if (!RealmObject.x5(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("PackageRef = proxy[");
        stringBuilder.append("{id:");
        stringBuilder.append(getId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{installable:");
        stringBuilder.append(isInstallable());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public int hashCode() {
        // The hash mixes path, table name and row index, the same three values equals compares, so
        // equal proxies hash alike.
        String realmName = proxyState.e().getPath();
        String tableName = proxyState.f().d().r();
        long rowIndex = proxyState.f().getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the long into an int; for row 5 the high word is 0, so this term adds 5.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Only proxies of exactly this class can compare equal.
        if (o == null || getClass() != o.getClass()) return false;

        PackageRefRealmProxy aPackageRef = (PackageRefRealmProxy)o;

        String path = proxyState.e().getPath();
        String otherPath = aPackageRef.proxyState.e().getPath();
        // Two null paths count as equal, but null against non-null does not.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.f().d().r();
        String otherTableName = aPackageRef.proxyState.f().d().r();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Same realm and table, so the row index decides.
        if (proxyState.f().getIndex() != aPackageRef.proxyState.f().getIndex()) return false;

        return true;
    }
}
