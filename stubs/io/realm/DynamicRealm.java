// Stands in for Realm Java (io.realm.DynamicRealm): the realm a migration works on, by class and
// field names. An in-memory store is never older than its configuration asks, so a migration here
// starts from an empty schema and records the changes it makes.
package io.realm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DynamicRealm {
    private final RealmConfiguration configuration;
    private final RealmSchema schema = new RealmSchema(this);
    final Map<String, List<DynamicRealmObject>> objects = new HashMap<>();

    DynamicRealm(RealmConfiguration configuration) {
        this.configuration = configuration;
    }

    public RealmSchema getSchema() {
        return schema;
    }

    public RealmConfiguration getConfiguration() {
        return configuration;
    }

    public DynamicRealmObject createObject(String className, Object primaryKeyValue) {
        RealmObjectSchema objectSchema = schema.get(className);
        if (objectSchema == null) {
            throw new IllegalArgumentException("Class does not exist in the Realm schema: " + className);
        }
        DynamicRealmObject obj = new DynamicRealmObject(className);
        String key = objectSchema.getPrimaryKey();
        // For a class without a primary key the value is dropped and the object still made; the
        // real method throws for such a class.
        if (key != null) {
            obj.values.put(key, primaryKeyValue);
        }
        objects.computeIfAbsent(className, c -> new ArrayList<>()).add(obj);
        return obj;
    }
}
