/*
 * Empty class carrying Realm's module annotation for schema configuration.
 */
package net.daldetra.apcore.models

import io.realm.annotations.RealmModule

@RealmModule
open class ApPackageSchema {
}
