/*
 * Realm-stored named zone keyed by an indexed integer id, with an optional summary.
 */
package app.model

import app.packages.NamedItem
import io.realm.RealmObject
import io.realm.annotations.Index
import io.realm.annotations.PrimaryKey

open class Zone : RealmObject(), NamedItem {
    @Index
    @PrimaryKey
    var id: Int = 0
    override var name: String = ""
    override var summary: String? = ""
}
