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
        val schema = realm?.i0()
        if (schema != null) {
            if (newVersion <= 3) {
                // Errors are logged and swallowed, so a failed step does not stop the realm from
                // opening at the new version.
                try {
                    schema.d("Package")?.let { pkg ->
                        if (!pkg.o("title")) pkg.b("title")
                        if (!pkg.o("x")) pkg.b("x")
                        if (!pkg.o("y")) pkg.b("y")
                        if (!pkg.o("t")) pkg.b("t")
                        if (!pkg.o("l")) pkg.b("l")
                        if (!pkg.o("b")) pkg.b("b")
                        if (!pkg.o("r")) pkg.b("r")
                        if (!pkg.o("rawState")) pkg.b("rawState")
                        if (!pkg.o("rawStatus")) pkg.b("rawStatus")
                    }
                } catch (e: Exception) {
                    Logger.error(e, "Error migrating package database from $oldVersion to $newVersion")
                }
            } else if (newVersion <= 4) {
                try {
                    schema.d("Package")?.let { pkg ->
                        pkg.a("photoUrl", String::class.java)
                    }
                } catch (e: Exception) {
                    Logger.error(e, "Error migrating package database from $oldVersion to $newVersion")
                }
            }
        }
    }
}
