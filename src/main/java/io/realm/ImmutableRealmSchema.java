/*
 * A read-only schema over a realm's tables. c and o always throw UnsupportedOperationException. d
 * builds an ImmutableRealmObjectSchema for a class whose table exists. e asks the mediator for
 * every model class and looks each one up through d, in the mediator's order.
 */
package io.realm;

import io.realm.internal.ColumnIndices;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Table;

import java.util.LinkedHashSet;
import java.util.Set;

class ImmutableRealmSchema extends RealmSchema {

    ImmutableRealmSchema(BaseRealm realm, ColumnIndices columnInfos) {
        super(realm, columnInfos);
    }

    @Override
    public RealmObjectSchema c(String name) {
        throw new UnsupportedOperationException("This 'RealmSchema' is immutable. Please use 'DynamicRealm.getSchema() to get a mutable instance.");
    }

    @Override
    public RealmObjectSchema d(String className) {
        // Empty or null names are rejected by b before any table lookup.
        b(className, "Null or empty class names are not allowed");
        final String internalTableName = Table.t(className);

        // A missing table yields null instead of an exception.
        if (!e.X().hasTable(internalTableName)) {
            return null;
        }
        Table table = e.X().getTable(internalTableName);
        return new ImmutableRealmObjectSchema(e, this, table, g(className));
    }

    @Override
    public Set<RealmObjectSchema> e() {
        RealmProxyMediator classInfos = e.T().o();
        Set<Class<? extends RealmModel>> modelClasses = classInfos.g();
        Set<RealmObjectSchema> realmObjectSchemaSet = new LinkedHashSet<>(modelClasses.size());
        for (Class<? extends RealmModel> clazz : modelClasses) {
            // d can return null here, so the set may hold a single null entry for classes without
            // a table.
            realmObjectSchemaSet.add(d(classInfos.h(clazz)));
        }
        return realmObjectSchemaSet;
    }

    @Override
    public void o(String className) {
        throw new UnsupportedOperationException("This 'RealmSchema' is immutable. Please use 'DynamicRealm.getSchema() to get a mutable instance.");
    }
}
