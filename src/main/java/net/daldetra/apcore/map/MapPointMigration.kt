/*
 * Realm migration that changes nothing for any version step.
 */
package net.daldetra.apcore.map

import io.realm.DynamicRealm
import io.realm.RealmMigration

object MapPointMigration : RealmMigration {
  override fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long) {
  }
}
