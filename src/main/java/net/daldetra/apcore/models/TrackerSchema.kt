/*
 * Empty Realm module class used in schema configuration.
 */
package net.daldetra.apcore.models

import io.realm.annotations.RealmModule

@RealmModule
open class TrackerSchema {
}
