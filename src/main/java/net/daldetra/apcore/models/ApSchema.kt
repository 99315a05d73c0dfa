/*
 * Empty class marked as a Realm module for schema configuration.
 */
package net.daldetra.apcore.models

import io.realm.annotations.RealmModule

@RealmModule
open class ApSchema {
}
