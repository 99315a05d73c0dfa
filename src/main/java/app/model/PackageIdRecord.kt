/*
 * Stores a package id with a flag recording whether that package was complete.
 */
package app.model

import io.realm.RealmObject

open class PackageIdRecord : RealmObject() {

    var id: Int = 0

    var isComplete: Boolean = false
}
