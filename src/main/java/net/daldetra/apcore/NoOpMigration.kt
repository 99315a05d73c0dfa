/*
 * A Realm migration that changes nothing, whatever the old and new schema versions are.
 */
package net.daldetra.apcore

import io.realm.DynamicRealm
import io.realm.RealmMigration

object NoOpMigration : RealmMigration {
    override fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long) {}
}
