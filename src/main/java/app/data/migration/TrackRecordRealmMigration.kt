/*
 * Upgrades a realm holding a TrackRecord class: from version 2 or earlier, it drops TrackRecord's
 * elevationGain field if present.
 */
package app.data.migration

import logging.Logger
import io.realm.RealmMigration

object TrackRecordRealmMigration : RealmMigration {
    override fun migrate(realm: io.realm.DynamicRealm, oldVersion: Long, newVersion: Long) {

        Logger.info("realm migrate ${realm.configuration.path} from version $oldVersion to $newVersion")

        val schema = realm.schema

        if (oldVersion <= 2) {
            schema.get("TrackRecord")?.let { track ->
                if (track.hasField("elevationGain")) track.removeField("elevationGain")
            }
        }
    }
}
