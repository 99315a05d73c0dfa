/*
 * Upgrades the schema of a realm holding a Package class. The first step adds indexes on title, x,
 * y, t, l, b, r, rawState and rawStatus, and the second adds an optional photoUrl string. Each
 * step has its own try/catch, so a failure is logged and the next step still runs.
 */
package app.data.migration

import logging.Logger
import io.realm.RealmMigration

/**
 * Each step runs when oldVersion is below the version that step introduces, so an upgrade across
 * several versions runs every step it passes: the index block below 3, the photoUrl block below 4.
 */
object PackageRealmMigration : RealmMigration {
    override fun migrate(
        realm: io.realm.DynamicRealm?,
        oldVersion: Long,
        newVersion: Long,
    ) {
        // A null realm gives a null schema, and the method then does nothing.
        val schema = realm?.schema
        if (schema != null) {
            if (oldVersion < 3) {
                try {
                    schema.get("Package")?.let { pkg ->
                        if (!pkg.hasIndex("title")) pkg.addIndex("title")
                        if (!pkg.hasIndex("x")) pkg.addIndex("x")
                        if (!pkg.hasIndex("y")) pkg.addIndex("y")
                        if (!pkg.hasIndex("t")) pkg.addIndex("t")
                        if (!pkg.hasIndex("l")) pkg.addIndex("l")
                        if (!pkg.hasIndex("b")) pkg.addIndex("b")
                        if (!pkg.hasIndex("r")) pkg.addIndex("r")
                        if (!pkg.hasIndex("rawState")) pkg.addIndex("rawState")
                        if (!pkg.hasIndex("rawStatus")) pkg.addIndex("rawStatus")
                    }
                } catch (e: Exception) {
                    Logger.error(e, "Error migrating package database from $oldVersion to $newVersion")
                }
            }
            // The newVersion check keeps photoUrl out when the target is below 4, so opening
            // version 2 at target 3 runs only the index step.
            if (oldVersion < 4 && newVersion >= 4) {
                try {
                    schema.get("Package")?.let { pkg ->
                        pkg.addField("photoUrl", String::class.java)
                    }
                } catch (e: Exception) {
                    Logger.error(e, "Error migrating package database from $oldVersion to $newVersion")
                }
            }
        }
    }
}
