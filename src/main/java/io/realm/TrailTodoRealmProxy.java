/*
 * Managed proxy for TrailTodo backed by a Row, holding a nullable link to a Trail and a non-null
 * rawStatus string. copyOrUpdate has no lookup of existing rows, so every unmanaged, uncached
 * object goes through insert. insert writes rawStatus with OsObjectBuilder, wraps the new row,
 * caches it, then resolves the trail link from the cache or through TrailProxy.copyOrUpdate.
 * createDetachedCopy recurses into TrailProxy at one level deeper. Construction needs proxyState
 * set beforehand from the thread-local RealmObjectContext that copy fills.
 */
package io.realm;

import model.Trail;
import model.TrailTodo;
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

public class TrailTodoRealmProxy extends TrailTodo
        implements RealmObjectProxy {

    // instance 变量
    private TrailTodoColumnInfo columnInfo;
    /**
     * Assigned only in Z2 and null until then; every accessor reads it.
     */
    private ProxyState<TrailTodo> proxyState;

    // 构造器
    TrailTodoRealmProxy() {
        // proxyState must already be set here, since it is dereferenced with no null check.
        proxyState.k();
    }

    // 记录基本元数据
    private static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();

    /*--------------------------- 对外方法 ---------------------------*/

    // 列信息
    static final class TrailTodoColumnInfo extends ColumnInfo {
        /**
         * Column keys are looked up by name in the runtime schema.
         */
        long trailIndex;  long rawStatusIndex;
        long maxColumnIndex;

        TrailTodoColumnInfo(OsSchemaInfo schemaInfo) {
            // The 2 matches the trail and rawStatus columns.
            super(2);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("TrailTodo");
            this.trailIndex = addColumnDetails("trail", "trail", objectSchemaInfo);
            this.rawStatusIndex = addColumnDetails("rawStatus", "rawStatus", objectSchemaInfo);
            this.maxColumnIndex = objectSchemaInfo.c();
        }

        @Override
        protected final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            // Both must be TrailTodoColumnInfo, or the casts throw.
            final TrailTodoColumnInfo src = (TrailTodoColumnInfo) rawSrc;
            final TrailTodoColumnInfo dst = (TrailTodoColumnInfo) rawDst;
            dst.trailIndex = src.trailIndex;
            dst.rawStatusIndex = src.rawStatusIndex;
            dst.maxColumnIndex = src.maxColumnIndex;
        }
    }

    // 基本插入方法
    public static TrailTodo insert(Realm realm, TrailTodoColumnInfo columnInfo, TrailTodo object, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // A cache hit returns the earlier proxy, and nothing is written.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (TrailTodo) cachedRealmObject;
        }

        Table table = realm.D0(TrailTodo.class);
        // Only rawStatus goes into the builder; the link is set after the row exists.
        long rawStatusColKey = columnInfo.rawStatusIndex;
        TrailTodo trailTodoObject = (TrailTodo) object;
        OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndex, flags);

        builder.addString(rawStatusColKey, trailTodoObject.getRawStatus());

        // 创建一个新对象
        TrailTodoRealmProxy realmObject = copy(realm, builder.t0());
        // Caching before the trail is copied means a path that leads back to this object reuses
        // this proxy instead of inserting again.
        cache.put(object, realmObject);

        Trail trailObj = trailTodoObject.getTrail();
        if (trailObj == null) {
            // A null source link leaves the new row with no trail.
            realmObject.setTrail(null);
        } else {
            // A Trail already copied in this operation is linked directly.
            Trail cachetrail = (Trail) cache.get(trailObj);
            if (cachetrail != null) {
                realmObject.setTrail(cachetrail);
            } else {
                // Otherwise the Trail is copied with the same update flag, cache and flags, and
                // its result is linked.
                realmObject.setTrail(TrailProxy.copyOrUpdate(realm, (TrailProxy.TrailColumnInfo) realm.U().f(Trail.class), trailObj, update, cache, flags));
            }
        }

        return realmObject;
    }

    // 基本复制或更新方法
    public static TrailTodo copyOrUpdate(Realm realm, TrailTodoColumnInfo columnInfo, TrailTodo object, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy realmObjectProxy = (RealmObjectProxy) object;
            if (realmObjectProxy.D4().e() != null) {
                BaseRealm otherRealm = realmObjectProxy.D4().e();
                // Realms whose b fields differ are refused.
                if (otherRealm.b != realm.b) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }
                // An object already in this file is returned uncopied.
                if (otherRealm.getPath().equals(realm.getPath())) {
                    return object;
                }
            }
        }
        BaseRealm.RealmObjectContext realmObjectContext = BaseRealm.j.get();
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (TrailTodo) cachedRealmObject;
        }

        // There is no update branch; the update flag only reaches the Trail copy made inside
        // insert.
        return insert(realm, columnInfo, object, update, cache, flags);
    }

    public static TrailTodoColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new TrailTodoColumnInfo(schemaInfo);
    }

    public static TrailTodo createDetachedCopy(TrailTodo realmObject, int currentDepth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
        // Null or too deep ends the copy. The trail is requested at currentDepth + 1, so maxDepth
        // bounds how far links are followed.
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }

        CacheData<RealmModel> cachedObject = cache.get(realmObject);
        TrailTodo unmanagedObject;
        if (cachedObject == null) {
            unmanagedObject = new TrailTodo();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        } else {
            // 已经以不更深的深度缓存，直接返回缓存的对象
            if (currentDepth >= cachedObject.a) {
                return (TrailTodo) cachedObject.b;
            }
            // Reached at a shallower depth than cached, so the same instance is refilled, trail
            // included, and its depth is lowered.
            unmanagedObject = (TrailTodo) cachedObject.b;
            cachedObject.a = currentDepth; // 更新此对象的“最小深度” 
        }

        // 深拷贝内部管理的真实对象
        unmanagedObject.setTrail(TrailProxy.createDetachedCopy(realmObject.getTrail(), currentDepth + 1, maxDepth, cache));

        // 简单属性
        unmanagedObject.setRawStatus(realmObject.getRawStatus());

        return unmanagedObject;
    }

    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("TrailTodo", 2, 0);
        // trail is a link column pointing at the Trail class, not a stored value.
        builder.addPersistedLinkProperty("trail", RealmFieldType.OBJECT, "Trail");
        // Both setters reject null for this field.
        builder.addPersistedProperty("rawStatus", RealmFieldType.STRING, false, false, true);
        return builder.d();
    }

    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return expectedObjectSchemaInfo;
    }

    private static TrailTodoRealmProxy copy(BaseRealm realm, Row row) {
        BaseRealm.RealmObjectContext objectContext = BaseRealm.j.get();
        // Column info comes from the realm's schema cache for TrailTodo.
        objectContext.set(realm, row, realm.U().f(TrailTodo.class), false, Collections.<String> emptyList());
        TrailTodoRealmProxy realmObject = new TrailTodoRealmProxy();
        objectContext.a();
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
        if (proxyState != null) {
            return;
        }
        BaseRealm.RealmObjectContext objectContext = BaseRealm.j.get();
        // The context must carry a TrailTodoColumnInfo.
        this.columnInfo = (TrailTodoColumnInfo) objectContext.c();
        proxyState = new ProxyState<>(this);
        proxyState.setRealm$realm(objectContext.e());
        proxyState.setRow$realm(objectContext.f());
        proxyState.setAcceptDefaultValue$realm(objectContext.b());
        proxyState.setExcludeFields$realm(objectContext.d());
    }

    /*--------------------------- 被对象规则管理的接口 ---------------------------*/

    @Override
    @SuppressWarnings("cast")
    public Trail getTrail() {
        proxyState.e().b();
        // q() true means the link is empty, and null is returned without a lookup.
        if (proxyState.f().q(columnInfo.trailIndex)) {
            return null;
        }
        // u() gives the linked row key, which the realm turns into a Trail object.
        return (Trail) proxyState.e().get(Trail.class, proxyState.f().u(columnInfo.trailIndex), false, Collections.<String> emptyList());
    }

    @Override
    public void setTrail(Trail value) {
        if (proxyState.g()) {
            // When c() is false the assignment is dropped.
            if (!proxyState.c()) {
                return;
            }
            // A field listed in the excluded set is skipped entirely.
            if (proxyState.d().contains("trail")) {
                return;
            }
            // A value failing RealmObject.w5 is first passed through Realm.w0, and the result is
            // linked instead.
            if (value != null && !RealmObject.w5(value)) {
                value = ((Realm) proxyState.e()).w0(value);
            }

            Row row = proxyState.f();

            if (value == null) {
                // Null clears the link column.
                row.o(columnInfo.trailIndex);
                return;
            }

            // The target is validated before its row index is stored.
            proxyState.checkValidObject(value);
            row.d().K(columnInfo.trailIndex, row.getIndex(), ((RealmObjectProxy) value).D4().f().getIndex(), true);
        } else {
            // This branch does no w0 step, so the value goes to checkValidObject as given.
            proxyState.e().b();
            if (value == null) {
                proxyState.f().o(columnInfo.trailIndex);
                return;
            }
            proxyState.checkValidObject(value);
            proxyState.f().h(columnInfo.trailIndex, ((RealmObjectProxy) value).D4().f().getIndex());
        }
    }

    @Override
    @SuppressWarnings("cast")
    public String getRawStatus() {
        proxyState.e().b();
        return (java.lang.String) proxyState.f().w(columnInfo.rawStatusIndex);
    }

    @Override
    public void setRawStatus(String value) {
        if (proxyState.g()) {
            if (!proxyState.c()) {
                return;
            }
            Row row = proxyState.f();

            // Null is rejected in both branches before anything is written.
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'rawStatus' to null.");
            }
            row.d().setString(columnInfo.rawStatusIndex, row.getIndex(), value, true);
        } else {
            proxyState.e().b();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'rawStatus' to null.");
            }
            proxyState.f().setString(columnInfo.rawStatusIndex, value);
        }
    }

    /*--------------------------- 记录对象方法 ---------------------------*/

    @Override
    public String toString() {
        // An invalid object prints a placeholder without reading its row.
        if (!RealmObject.x5(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("TrailTodo = proxy[");
        stringBuilder.append("{trail:");
        // Only whether a trail exists is printed, never its fields.
        stringBuilder.append(getTrail() != null ? "Trail" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{rawStatus:");
        stringBuilder.append(getRawStatus());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public int hashCode() {
        // Hashes the same path, table name and row index that equals compares.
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
        // Only proxies of exactly this class can be equal.
        if (o == null || getClass() != o.getClass()) return false;

        TrailTodoRealmProxy aTrailTodo = (TrailTodoRealmProxy)o;

        String path = proxyState.e().getPath();
        String otherPath = aTrailTodo.proxyState.e().getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.f().d().r();
        String otherTableName = aTrailTodo.proxyState.f().d().r();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Same realm and table, so the row index decides.
        if (proxyState.f().getIndex() != aTrailTodo.proxyState.f().getIndex()) return false;

        return true;
    }
}
