package net.daldetra.apcore

import app.data.migration.AppRealmMigration
import app.data.migration.PackageRealmMigration
import app.data.migration.TrackRecordRealmMigration
import io.realm.Realm
import io.realm.RealmConfiguration
import net.daldetra.apcore.models.ApPackageSchema
import net.daldetra.apcore.models.ApSchema
import net.daldetra.apcore.models.TrackerSchema
import java.util.Locale

/**
 * Each call opens Realm.getInstance, so every use must be balanced by close().
 */
fun AppCore.openDataRealm(): Realm {
        return Realm.getInstance(createDataRealmConfig())
    }

fun AppCore.createDataRealmConfig(): RealmConfiguration {
        return RealmConfiguration.Builder()
            .name(dataRealmName)
            .schemaVersion(AppCore.dataRealmVersion) // schemaVersion needs to match dataRealmVersion from AppCore
            .migration(AppRealmMigration) // the adapter that knows how to migrate between different schema versions
            .modules(ApSchema())
            .build()
    }
val AppCore.dataRealmName: String
    get() {
        // Lowercasing uses the device locale, so the file name can depend on it. Throws if
        // initialize has not run.
        return "${app!!.name.lowercase(Locale.getDefault())}.realm"
    }

fun AppCore.openPackageRealm(): Realm {
        return Realm.getInstance(packageRealmConfiguration)
    }
val AppCore.packageRealmConfiguration: RealmConfiguration
    get() {
        return RealmConfiguration.Builder()
            .name(packageRealmFileName())
            .schemaVersion(AppCore.packageRealmVersion) // schemaVersion needs to match packageRealmVersion from AppCore
            .migration(PackageRealmMigration) // the adapter that knows how to migrate between different schema versions
            .modules(ApPackageSchema())
            .build()
    }
fun AppCore.packageRealmFileName(): String {
        // Keeps the app name's case and has no ".realm" suffix. For example, "Hike" gives
        // "Hike_package", but the data realm is "hike.realm".
        return "${app!!.name}_package"
    }

fun AppCore.searchRealmFileName(): String {
        return "${app!!.name.lowercase(Locale.getDefault())}_search.realm"
    }

fun AppCore.openTrackerRealm(): Realm {
        return Realm.getInstance(trackerRealmConfiguration)
    }
val AppCore.trackerRealmConfiguration: RealmConfiguration
    get() {
        // The fixed name "Tracker" is shared by every app, and the configuration is rebuilt on
        // each access.
        return RealmConfiguration.Builder()
            .name("Tracker")
            .schemaVersion(AppCore.trackerRealmVersion) // schemaVersion needs to match trackerRealmVersion from AppCore
            .migration(TrackRecordRealmMigration) // the adapter that knows how to migrate between different schema versions
            .modules(TrackerSchema())
            .build()
    }

/**
 * Commits the open transaction and begins a new one on the same realm.
 */
fun Realm.commitAndRestart() {
    commitTransaction()
    beginTransaction()
}
