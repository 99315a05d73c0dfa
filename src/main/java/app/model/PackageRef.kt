/*
 * Realm-stored link to a package by id, with a selected flag.
 */
package app.model

import io.realm.RealmObject

open class PackageRef : RealmObject()
{
    open var id: Int = 0

    open var selected: Boolean = false
}
