/*
 * Declares an empty open class that Realm's annotation marks as a schema module.
 */
package net.daldetra.apcore.map

import io.realm.annotations.RealmModule

@RealmModule
open class MapPointSchema
