package net.daldetra.apcore

import io.realm.Realm
import io.realm.RealmConfiguration
import migration.DataMigration
import migration.PackageMigration
import migration.TrackerMigration
import net.daldetra.apcore.models.ApPackageSchema
import net.daldetra.apcore.models.ApSchema
import net.daldetra.apcore.models.TrackerSchema
import java.util.Locale

/**
 * Each read calls Realm.getInstance, so every use must be balanced by close().
 */
val AppCore.dataRealm: Realm
    get() {
        return Realm.getInstance(dataRealmConfiguration)
    }

val AppCore.dataRealmConfiguration: RealmConfiguration
    get() {
        return RealmConfiguration.Builder()
            .name(dataRealmName)
            .schemaVersion(AppCore.dataRealmVersion) // schemaVersion needs to match dataRealmVersion from AppCore
            .migration(DataMigration) // the adapter that knows how to migrate between different schema versions
            .modules(ApSchema())
            .build()
    }
val AppCore.dataRealmName: String
    get() {
        // Lowercasing uses the device locale, so the file name can depend on it. Throws if
        // initialize has not run.
        return "${app!!.name.lowercase(Locale.getDefault())}.realm"
    }

val AppCore.packageRealm: Realm
    get() {
        return Realm.getInstance(packageRealmConfiguration)
    }
val AppCore.packageRealmConfiguration: RealmConfiguration
    get() {
        return RealmConfiguration.Builder()
            .name(packageRealmName)
            .schemaVersion(AppCore.packageRealmVersion) // schemaVersion needs to match packageRealmVersion from AppCore
            .migration(PackageMigration) // the adapter that knows how to migrate between different schema versions
            .modules(ApPackageSchema())
            .build()
    }
val AppCore.packageRealmName: String
    get() {
        // Keeps the app name's case and has no ".realm" suffix. For example, "Hike" gives
        // "Hike_package", but the data realm is "hike.realm".
        return "${app!!.name}_package"
    }

val AppCore.searchRealmName: String
    get() {
        return "${app!!.name.lowercase(Locale.getDefault())}_search.realm"
    }

val AppCore.trackerRealm: Realm
    get() {
        // The fixed name "Tracker" is shared by every app, and the configuration is rebuilt on
        // each access.
        val config = RealmConfiguration.Builder()
            .name("Tracker")
            .schemaVersion(AppCore.trackerRealmVersion) // schemaVersion needs to match trackerRealmVersion from AppCore
            .migration(TrackerMigration) // the adapter that knows how to migrate between different schema versions
            .modules(TrackerSchema())
            .build()
        return Realm.getInstance(config)
    }
