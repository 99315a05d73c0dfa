package app.data.migration

import logging.Logger
import io.realm.RealmMigration

/**
 * Unlike the main migration, this one branches on newVersion, and the branches are exclusive: a
 * target of 3 or less runs only the first block, and a target of 4 runs only the photoUrl block.
 */
object PackageRealmMigration : RealmMigration {
    override fun migrate(
        realm: io.realm.DynamicRealm?,
        oldVersion: Long,
        newVersion: Long,
    ) {
        // A null realm or schema makes the call do nothing.
        val schema = realm?.schema
        if (schema != null) {
            if (newVersion <= 3) {
                // Errors are logged and swallowed, so a failed step does not stop the realm from
                // opening at the new version.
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
            } else if (newVersion <= 4) {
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
