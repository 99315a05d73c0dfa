/*
 * Proxy that backs a TrailPoint with a row of the "TrailPoint" table, which holds three required
 * integer columns: x, y and trailId. Column keys live in a_2, and the realm and row live in a
 * ProxyState. I5 puts the realm, the row and the column info into the thread's object context, and
 * realm$injectObjectContext copies them into the proxy's fields. Getters and setters then read and
 * write that row after a validity check. D5 and C5 copy an unmanaged TrailPoint into a realm as a
 * new row, and F5 copies in the other direction into plain objects; both keep a cache so that each
 * source maps to one copy.
 */
package io.realm;

import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;
import io.realm.internal.objectstore.OsObjectBuilder;
import net.daldetra.apcore.map.TrailPoint;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

public class i0 extends TrailPoint implements RealmObjectProxy {

    // Column indices of the "TrailPoint" table
    static final class a_2 extends ColumnInfo {
        // max column index
        long e;
        // "x" column
        long f;
        // "y" column
        long g;
        // "trailId" column
        long h;

        /**
         * Looks up each column key by name in the "TrailPoint" object schema; super(3) receives
         * the number of columns added below.
         */
        a_2(OsSchemaInfo schemaInfo) {
            super(3);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("TrailPoint");
            this.f = addColumnDetails("x", "x", objectSchemaInfo);
            this.g = addColumnDetails("y", "y", objectSchemaInfo);
            this.h = addColumnDetails("trailId", "trailId", objectSchemaInfo);
            // e holds the schema's max column index, which C5 hands to OsObjectBuilder when it
            // creates rows.
            this.e = objectSchemaInfo.getMaxColumnIndex();
        }

        @Override
        protected final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            // Both casts throw ClassCastException unless src and dst are a_2 instances; all four
            // fields, including the max index, are copied so that dst ends up matching src.
            final a_2 src = (a_2) rawSrc;
            final a_2 dst = (a_2) rawDst;
            dst.f = src.f;
            dst.g = src.g;
            dst.h = src.h;
            dst.e = src.e;
        }
    }

    // column info
    private a_2 e;
    // proxy state
    private ProxyState<TrailPoint> f;
    // expected object schema info
    private static final OsObjectSchemaInfo g = G5();

    i0() {
        // This line dereferences f, so the proxy state must already exist when the constructor
        // body runs. I5 fills the thread's object context, which realm$injectObjectContext reads
        // to create f. Because e and f have no initializers, a value set before this body
        // survives.
        f.setConstructionFinished();
    }

    @Override
    public void realm$injectObjectContext() {
        // Returns early once f exists, so a second call keeps the original realm, row and column
        // info.
        if (this.f != null) {
            return;
        }
        // The context is per-thread state that I5 sets just before new i0() and clears just after,
        // so this method must run inside that window to receive the new row.
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        this.e = (a_2) context.getColumnInfo();
        this.f = new ProxyState<TrailPoint>(this);
        f.setRealm$realm(context.getRealm());
        f.setRow$realm(context.getRow());
        f.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        f.setExcludeFields$realm(context.getExcludeFields());
    }

    @Override
    public int b() {
        // Validity is checked before each read. The stored long is cast to int, so a stored
        // 4294967297 (2^32 + 1) reads back as 1.
        f.getRealm$realm().checkIfValid();
        return (int) f.getRow$realm().getLong(e.f);
    }

    @Override
    public void g(int value) {
        // While the object is still under construction, a write happens only when default values
        // are accepted, and it goes through the table with the default flag set to true. I5 passes
        // false, so proxies it builds skip these writes.
        if (f.isUnderConstruction()) {
            if (!f.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = f.getRow$realm();
            row.getTable().setLong(e.f, row.getIndex(), value, true);
            return;
        }
        // After construction, each write checks the realm first and then sets the long on the row.
        f.getRealm$realm().checkIfValid();
        f.getRow$realm().setLong(e.f, (long) value);
    }

    @Override
    public int e() {
        f.getRealm$realm().checkIfValid();
        return (int) f.getRow$realm().getLong(e.g);
    }

    @Override
    public void d(int value) {
        // Follows the same construction rule as g, applied to the y column e.g.
        if (f.isUnderConstruction()) {
            if (!f.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = f.getRow$realm();
            row.getTable().setLong(e.g, row.getIndex(), value, true);
            return;
        }
        f.getRealm$realm().checkIfValid();
        f.getRow$realm().setLong(e.g, (long) value);
    }

    @Override
    public int b0() {
        f.getRealm$realm().checkIfValid();
        return (int) f.getRow$realm().getLong(e.h);
    }

    @Override
    public void A0(int value) {
        // Follows the same construction rule as g, applied to the trailId column e.h.
        if (f.isUnderConstruction()) {
            if (!f.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = f.getRow$realm();
            row.getTable().setLong(e.h, row.getIndex(), value, true);
            return;
        }
        f.getRealm$realm().checkIfValid();
        f.getRow$realm().setLong(e.h, (long) value);
    }

    @Override
    public ProxyState<?> realmGet$proxyState() { return f; }

    public static TrailPoint F5(TrailPoint realmSource, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // Returns null when the depth limit is passed or the source is null; for example,
        // currentDepth 3 with maxDepth 2 returns null.
        if (currentDepth > maxDepth || realmSource == null) {
            return null;
        }
        CacheData<RealmModel> cachedObject = cache.get(realmSource);
        TrailPoint unmanagedObject;
        if (cachedObject == null) {
            unmanagedObject = new TrailPoint();
            // The new copy is cached, keyed by its source, before its fields are filled, so a
            // repeat visit reuses it.
            cache.put(realmSource, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        } else {
            // A copy cached at the same or a shallower depth is returned as it is. If it was
            // cached at minDepth 1, a visit at depth 2 returns it, while a visit at depth 0
            // refills it and lowers minDepth to 0.
            if (currentDepth >= cachedObject.minDepth){
                return (TrailPoint) cachedObject.object;
            }
            unmanagedObject = (TrailPoint) cachedObject.object;
            cachedObject.minDepth = currentDepth;
        }
        // The three values are copied through the paired accessors: x via b and g, y via e and d,
        // trailId via b0 and A0.
        unmanagedObject.g(realmSource.b());
        unmanagedObject.d(realmSource.e());
        unmanagedObject.A0(realmSource.b0());
        return unmanagedObject;
    }


    @Override
    public String toString() {
        // An invalid proxy yields a fixed string instead of calling the getters, each of which
        // checks the realm first.
        if (!RealmObject.isValid(this)) { return "Invalid object"; }
        StringBuilder stringBuilder = new StringBuilder("TrailPoint = proxy[");
        stringBuilder.append("{x:");
        stringBuilder.append(b());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{y:");
        stringBuilder.append(e());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{trailId:");
        stringBuilder.append(b0());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }


    @Override
    public int hashCode() {
        // The hash depends only on the realm path, the table name and the row index, matching
        // equals, so two proxies of the same row get the same hash.
        String realmName = f.getRealm$realm().getPath();
        String tableName = f.getRow$realm().getTable().getName();
        long rowIndex = f.getRow$realm().getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // The index is folded to 32 bits by XOR of its two halves: index 5 contributes 5, and
        // index 2^32 contributes 1.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because getClass must match, a plain TrailPoint never equals a proxy, even when x, y and
        // trailId are the same.
        if (o == null || getClass() != o.getClass()) return false;

        i0 aTrailPoint = (i0)o;

        String path = f.getRealm$realm().getPath();
        String otherPath = aTrailPoint.f.getRealm$realm().getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = f.getRow$realm().getTable().getName();
        String otherTableName = aTrailPoint.f.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Equality is row identity, not field values: two rows in the same table with equal x, y
        // and trailId are still unequal.
        if (f.getRow$realm().getIndex() != aTrailPoint.f.getRow$realm().getIndex()) return false;

        return true;
    }



    private static OsObjectSchemaInfo G5() {
        // Declares three persisted properties and no computed ones; each column is an INTEGER with
        // the same three boolean flags.
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("TrailPoint", 3, 0);
        builder.addPersistedProperty("x", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("y", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("trailId", RealmFieldType.INTEGER, false, false, true);
        return builder.build();
    }

    public static TrailPoint C5(Realm realm, a_2 columnInfo, TrailPoint object, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // An object already copied in this pass returns its existing proxy instead of creating a
        // second row.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (TrailPoint) cachedRealmObject;
        }

        Table table = realm.getTable(TrailPoint.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.e, flags);

        // Add all non-"object reference" fields
        builder.addInteger(columnInfo.f, object.b());
        builder.addInteger(columnInfo.g, object.e());
        builder.addInteger(columnInfo.h, object.b0());

        // Create the underlying object and cache it
        i0 realmObjectCopy = I5(realm, builder.createNewObject());
        cache.put(object, realmObjectCopy);

        return realmObjectCopy;
    }

    public static a_2 E5(OsSchemaInfo schemaInfo) {
        // Column keys are resolved from the given schema on every call.
        return new a_2(schemaInfo);
    }

    public static TrailPoint D5(Realm realm, a_2 columnInfo, TrailPoint object, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // An object already managed by a realm is checked first: one from another thread's realm
        // throws, and one from the same path is returned unchanged. A managed object from a
        // different path on this thread falls through and is copied as a new row.
        if (object instanceof RealmObjectProxy
                && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null) {
            final BaseRealm otherRealm = ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm();
            if (otherRealm.threadId != realm.threadId) {
                throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
            }
            if (otherRealm.getPath().equals(realm.getPath())) {
                return object;
            }
        }

        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // Otherwise the cache decides between returning an existing proxy and making a fresh copy
        // through C5.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (TrailPoint) cachedRealmObject;
        } else {
            return C5(realm, columnInfo, object, update, cache, flags);
        }
    }

    private static i0 I5(BaseRealm realm, Row row) {
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // Passes false for accepting default values and an empty list of excluded fields, and
        // takes the column info from the realm's schema rather than from the caller.
        objectContext.set(realm, row, realm.getSchema().getColumnInfo(TrailPoint.class), false, Collections.<String>emptyList());
        i0 obj = new i0();
        // Clearing right after construction keeps this row from being picked up by a later proxy
        // created on this thread.
        objectContext.clear();
        return obj;
    }

    public static OsObjectSchemaInfo H5() {
        // Returns the single schema that G5 built when the class was initialized.
        return g;
    }

}
