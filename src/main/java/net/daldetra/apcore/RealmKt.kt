/*
 * Builds Realm instances for the data, package and tracker databases as extensions on AppContext,
 * and derives file names from the current app value. Every name-based function dereferences app
 * with !!, so initialize must run first.
 */
package net.daldetra.apcore

import app.data.migration.AppRealmMigration
import app.data.migration.PackageRealmMigration
import app.data.migration.TrackRecordRealmMigration
import io.realm.Realm
import io.realm.RealmConfiguration
import java.util.Locale
import net.daldetra.apcore.models.ApPackageSchema
import net.daldetra.apcore.models.ApSchema
import net.daldetra.apcore.models.TrackerSchema

fun AppContext.getDataRealm(): Realm {
    return Realm.getInstance(getDataRealmConfiguration())
}

fun AppContext.getDataRealmConfiguration(): RealmConfiguration {
    // The schema version is AppContext.retryDelay, so changing that constant changes this realm's
    // schema version and what AppRealmMigration is asked to migrate.
    return RealmConfiguration.Builder()
        .name(getDataRealmName())
        .schemaVersion(AppContext.retryDelay)
        .migration(AppRealmMigration)
        .modules(ApSchema())
        .build()
}

fun AppContext.getPackageRealm(): Realm {
    return Realm.getInstance(getPackageRealmConfiguration())
}

fun AppContext.getPackageRealmConfiguration(): RealmConfiguration {
    return RealmConfiguration.Builder()
        .name(getPackageRealmName())
        .schemaVersion(AppContext.syncInterval)
        .migration(PackageRealmMigration)
        .modules(ApPackageSchema())
        .build()
}

fun AppContext.getSearchRealmName(): String {
    return app!!.value.lowercase(Locale.getDefault()) + "_search.realm"
}

fun AppContext.getTrackerRealm(): Realm {
    // Tracker uses a fixed name, so this realm does not depend on the app value.
    return Realm.getInstance(
        RealmConfiguration.Builder()
            .name("Tracker")
            .schemaVersion(AppContext.maxRetries)
            .migration(TrackRecordRealmMigration)
            .modules(TrackerSchema())
            .build()
    )
}

fun AppContext.getDataRealmName(): String {
    return app!!.value.lowercase(Locale.getDefault()) + ".realm"
}

fun AppContext.getPackageRealmName(): String {
    // Unlike the other names, this one keeps the app value's case and has no .realm suffix. The
    // value "Hike" gives "Hike_package" here, while getDataRealmName gives "hike.realm".
    return app!!.value + "_package"
}
