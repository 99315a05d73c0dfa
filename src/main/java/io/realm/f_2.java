/*
 * Provides a BaseRealm whose schema is a MutableRealmSchema and which can create objects by class
 * name and primary key. Instances come from RealmCache through j0, or are built by b0 and e0. Only
 * the cache-based constructor registers a callback, which acts once the count is zero and
 * cache.i().r() is false.
 */
package io.realm;

import io.realm.internal.CheckedRow;
import io.realm.internal.OsObject;
import io.realm.internal.OsObjectStore;
import io.realm.internal.OsSharedRealm;
import io.realm.internal.Table;

public class f_2 extends BaseRealm {
    private final RealmSchema k;

    private f_2(RealmCache cache) {
        super(cache, null);
        RealmCache.k(cache.i(), new RealmCache.Callback() {
            @Override
            public void a(int count) {
                // Other instances are still open
                if (count > 0) {
                    return;
                }

                if (cache.i().r()) {
                    return;
                }

                // Schema version already set
                if (OsObjectStore.d(f_2.this.e) != -1L) {
                    return;
                }

                // Set the schema version inside a transaction if it is still unset
                f_2.this.e.beginTransaction();
                if (OsObjectStore.d(f_2.this.e) == -1L) {
                    OsObjectStore.f(f_2.this.e, -1L);
                }
                f_2.this.e.commitTransaction();
            }
        });
        this.k = new MutableRealmSchema(this);
    }

    static f_2 b0(RealmCache cache) {
        return new f_2(cache);
    }

    static f_2 e0(OsSharedRealm osSharedRealm) {
        return new f_2(osSharedRealm);
    }

    public static f_2 j0(RealmConfiguration configuration) {
        //noinspection ConstantConditions
        if (configuration == null) {
            // A null configuration is refused before RealmCache is consulted.
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        return RealmCache.d(configuration, f_2.class);
    }

    @Override
    public RealmSchema U() {
        return k;
    }

    /**
     * Creates a new object of the given class with the given primary key value.
     */
    public DynamicRealmObject f0(String className, Object primaryKeyValue) {
        // k.k(className) supplies the table; the row made by createWithPrimaryKey is wrapped
        // through CheckedRow.y before becoming a DynamicRealmObject.
        Table table = k.k(className);
        return new DynamicRealmObject(this, CheckedRow.y(OsObject.createWithPrimaryKey(table, primaryKeyValue)));
    }

    private f_2(OsSharedRealm osSharedRealm) {
        super(osSharedRealm);
        this.k = new MutableRealmSchema(this);
    }
}
