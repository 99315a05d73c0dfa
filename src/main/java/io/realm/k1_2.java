/*
 * Maps the PhotoRating model onto a Realm table row. The nested a_2 holds the column indices found
 * in the "PhotoRating" schema, and k1_2 is a proxy whose accessors read and write those columns
 * through its ProxyState. Z2 binds a proxy using the context returned by BaseRealm.j.get(), which
 * copyOrUpdate and newProxyInstance fill with g(...) before constructing a proxy and follow with
 * a(). copyOrUpdate returns a managed object unchanged, updates the row whose photoId matches, or
 * inserts through copy. createDetachedCopy builds plain PhotoRating objects with a cache keyed on
 * depth.
 */
package io.realm;

import app.model.PhotoRating;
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

public class k1_2 extends PhotoRating implements RealmObjectProxy {

    /**
     * Column indices of the "PhotoRating" table, looked up by field name; photoId, score and
     * rawStatus are addressed only through these fields.
     */
    static final class a_2 extends ColumnInfo {
        long photoIdIndex;
        long scoreIndex;
        long rawStatusIndex;
        /**
         * Taken from the schema's c() and passed to the OsObjectBuilder in copy and update.
         */
        long maxColumnIndexValue;

        a_2(OsSchemaInfo schemaInfo) {
            super(3);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.b("PhotoRating");
            this.photoIdIndex = a("photoId", "photoId", objectSchemaInfo);
            this.scoreIndex = a("score", "score", objectSchemaInfo);
            this.rawStatusIndex = a("rawStatus", "rawStatus", objectSchemaInfo);
            this.maxColumnIndexValue = objectSchemaInfo.c();
        }

        @Override
        protected final void b(ColumnInfo src, ColumnInfo dst) {
            a_2 src2 = (a_2) src;
            a_2 dst2 = (a_2) dst;
            dst2.photoIdIndex = src2.photoIdIndex;
            dst2.scoreIndex = src2.scoreIndex;
            dst2.rawStatusIndex = src2.rawStatusIndex;
            dst2.maxColumnIndexValue = src2.maxColumnIndexValue;
        }
    }

    /**
     * Built once when the class loads and shared by every call to getExpectedObjectSchemaInfo.
     */
    private static final OsObjectSchemaInfo schemaInfo = createExpectedObjectSchemaInfo();

    private a_2 columnInfo;
    private ProxyState<PhotoRating> proxyState;

    k1_2() {
        proxyState.k();
    }

    // Binds this proxy to the realm, row and column info of the current object context.
    @Override
    public void Z2() {
        // Returns at once if the proxy is already bound, so repeated calls keep the first binding.
        if (proxyState != null) {
            return;
        }
        // Depends on values that a prior obj.g(...) placed in the context, which is why the proxy
        // constructions in copyOrUpdate and newProxyInstance sit between g(...) and a().
        BaseRealm.RealmObjectContext obj = BaseRealm.j.get();
        this.columnInfo = (a_2) obj.c();
        ProxyState<PhotoRating> proxyState2 = new ProxyState<>(this);
        this.proxyState = proxyState2;
        proxyState2.m(obj.e());
        this.proxyState.n(obj.f());
        this.proxyState.j(obj.b());
        this.proxyState.l(obj.d());
    }

    @Override
    public int getPhotoId() {
        this.proxyState.e().b();
        return (int) this.proxyState.f().g(this.columnInfo.photoIdIndex);
    }

    @Override
    public void setPhotoId(int value) {
        // photoId is the primary key: when g() is false the call throws, and when g() is true the
        // value is ignored, so a bound proxy never changes it.
        if (!this.proxyState.g()) {
            this.proxyState.e().b();
            throw new RealmException("Primary key field 'photoId' cannot be changed after object was created.");
        }
    }

    @Override
    public int getScore() {
        this.proxyState.e().b();
        return (int) this.proxyState.f().g(this.columnInfo.scoreIndex);
    }

    @Override
    public void setScore(int value) {
        // When g() is true and c() is false, the score is dropped silently; when c() is true, it
        // is written through the Row's d() object with L(...). Being an int, score has no null
        // case.
        if (this.proxyState.g()) {
            if (!this.proxyState.c()) {
                return;
            }
            Row row = this.proxyState.f();
            row.d().L(this.columnInfo.scoreIndex, row.getIndex(), value, true);
            return;
        }
        this.proxyState.e().b();
        this.proxyState.f().j(this.columnInfo.scoreIndex, value);
    }

    @Override
    public String getRawStatus() {
        this.proxyState.e().b();
        return this.proxyState.f().w(this.columnInfo.rawStatusIndex);
    }

    @Override
    public void setRawStatus(String value) {
        // rawStatus is non-nullable, so null throws on both paths; otherwise the value is written
        // through N(...) on the first path or through a(...) on the second.
        if (this.proxyState.g()) {
            if (!this.proxyState.c()) {
                return;
            }
            Row row = this.proxyState.f();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'rawStatus' to null.");
            }
            row.d().N(this.columnInfo.rawStatusIndex, row.getIndex(), value, true);
            return;
        }
        this.proxyState.e().b();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'rawStatus' to null.");
        }
        this.proxyState.f().a(this.columnInfo.rawStatusIndex, value);
    }

    @Override
    public ProxyState<?> D4() {
        return this.proxyState;
    }

    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        // Declares three fields. photoId and score share the INTEGER type, but only photoId gets
        // the flags true,true,true, matching its role as the key that copyOrUpdate searches.
        // rawStatus is STRING with a last flag of true, like score.
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("PhotoRating", 3, 0);
        RealmFieldType realmFieldType = RealmFieldType.INTEGER;
        builder.b("photoId", realmFieldType, true, true, true);
        builder.b("score", realmFieldType, false, false, true);
        builder.b("rawStatus", RealmFieldType.STRING, false, false, true);
        return builder.d();
    }

    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return schemaInfo;
    }

    public static a_2 createColumnInfo(OsSchemaInfo schemaInfo2) {
        return new a_2(schemaInfo2);
    }

    /**
     * Returns the realm-managed counterpart of object. Example with update true: if photoId 42
     * matches no row, h(...) gives -1, update becomes false, and copy inserts a new row. If a row
     * matches, a proxy is bound to it, recorded in map, and update writes object's fields into it.
     */
    public static PhotoRating copyOrUpdate(Realm realm, a_2 columnInfo2, PhotoRating object, boolean update, Map<RealmModel, RealmObjectProxy> map, Set<ImportFlag> set) {
        // Objects already managed by this realm are returned unchanged.
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy proxy = (RealmObjectProxy) object;
            if (proxy.D4().e() != null) {
                BaseRealm baseRealm = proxy.D4().e();
                // A differing b throws. The same b and the same path return the object unchanged.
                // The same b with another path falls through to the copy.
                if (baseRealm.b != realm.b) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                } else if (baseRealm.getPath().equals(realm.getPath())) {
                    return object;
                }
            }
        }
        BaseRealm.RealmObjectContext obj = BaseRealm.j.get();
        // map returns the proxy already made for this source in the current call tree, so each
        // source gets only one.
        RealmObjectProxy proxy2 = map.get(object);
        if (proxy2 != null) {
            return (PhotoRating) proxy2;
        }
        k1_2 realmObject = null;
        if (update) {
            Table table = realm.D0(PhotoRating.class);
            long firstRow = table.h(columnInfo2.photoIdIndex, object.getPhotoId());
            if (firstRow == -1) {
                update = false;
            } else {
                // try/finally guarantees a() follows g() on the context even if table.u(...) or
                // the constructor throws.
                try {
                    obj.g(realm, table.u(firstRow), columnInfo2, false, Collections.emptyList());
                    realmObject = new k1_2();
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
     * Inserts a row built from photoId, score and rawStatus, binds a proxy to the Row returned by
     * t0(), and records it in map so later lookups of object reuse it. The update argument is not
     * read.
     */
    public static PhotoRating copy(Realm realm, a_2 columnInfo2, PhotoRating object, boolean update, Map<RealmModel, RealmObjectProxy> map, Set<ImportFlag> set) {
        RealmObjectProxy proxy = map.get(object);
        if (proxy != null) {
            return (PhotoRating) proxy;
        }
        Table table = realm.D0(PhotoRating.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo2.maxColumnIndexValue, set);
        builder.U(columnInfo2.photoIdIndex, object.getPhotoId());
        builder.U(columnInfo2.scoreIndex, object.getScore());
        builder.j0(columnInfo2.rawStatusIndex, object.getRawStatus());
        k1_2 realmObject = newProxyInstance(realm, builder.t0());
        map.put(object, realmObject);
        return realmObject;
    }

    /**
     * Returns null for a null input or when depth i exceeds limit i2. The cache keeps the
     * shallowest depth each copy served: an object copied at depth 2 and requested again at depth
     * 0 is refilled and its minDepth set to 0, while a request at depth 2 or more returns the
     * cached object as is.
     */
    public static PhotoRating createDetachedCopy(PhotoRating realmObject, int i, int i2, Map<RealmModel, CacheData<RealmModel>> map) {
        PhotoRating photoRating;
        if (i > i2 || realmObject == null) {
            return null;
        }
        CacheData cacheData = map.get(realmObject);
        if (cacheData == null) {
            photoRating = new PhotoRating();
            map.put(realmObject, new CacheData<>(i, photoRating));
        } else if (i >= cacheData.minDepth) {
            return (PhotoRating) cacheData.object;
        } else {
            photoRating = (PhotoRating) cacheData.object;
            cacheData.minDepth = i;
        }
        // These setters belong to a plain PhotoRating, not to k1_2, so the proxy's primary-key
        // check does not block setting photoId.
        photoRating.setPhotoId(realmObject.getPhotoId());
        photoRating.setScore(realmObject.getScore());
        photoRating.setRawStatus(realmObject.getRawStatus());
        return photoRating;
    }

    /**
     * The context is filled with the realm, the row and the PhotoRating column info before
     * construction, because the proxy is bound from that context; a() follows afterwards.
     */
    private static k1_2 newProxyInstance(BaseRealm baseRealm, Row row) {
        BaseRealm.RealmObjectContext obj = BaseRealm.j.get();
        obj.g(baseRealm, row, baseRealm.U().f(PhotoRating.class), false, Collections.emptyList());
        k1_2 realmObjectProxy = new k1_2();
        obj.a();
        return realmObjectProxy;
    }

    /**
     * Rewrites the matched row with object's three values through a builder and u0(), then returns
     * the proxy passed in from copyOrUpdate. map is not read.
     */
    static PhotoRating update(Realm realm, a_2 columnInfo2, PhotoRating photoRating, PhotoRating object, Map<RealmModel, RealmObjectProxy> map, Set<ImportFlag> set) {
        OsObjectBuilder builder = new OsObjectBuilder(realm.D0(PhotoRating.class), columnInfo2.maxColumnIndexValue, set);
        builder.U(columnInfo2.photoIdIndex, object.getPhotoId());
        builder.U(columnInfo2.scoreIndex, object.getScore());
        builder.j0(columnInfo2.rawStatusIndex, object.getRawStatus());
        builder.u0();
        return photoRating;
    }

    @Override
    public String toString() {
        // An object that fails RealmObject.x5 yields a fixed text instead of column reads.
        if (!RealmObject.x5(this)) {
            return "Invalid object";
        }
        return "PhotoRating = proxy[" + "{photoId:" + getPhotoId() + "}" + "," + "{score:" + getScore() + "}" + "," + "{rawStatus:" + getRawStatus() + "}" + "]";
    }

    @Override
    public int hashCode() {
        // Uses the same three parts equals compares: the path, the d().r() name and the row index.
        // 527 is 17 * 31, and the index is folded to an int by xoring its high and low 32 bits;
        // for example, index 5 gives 5.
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
        // Equality requires the same class plus a matching path, d().r() name and row index; a
        // null path or name equals only another null.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        k1_2 other = (k1_2) o;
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
