// Stands in for Realm Java (io.realm.RealmMigration): moves a stored schema to a newer version.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
