/*
 * Realm-persisted category with an integer id, giving name and summary through NamedItem.
 */
package app.model

import app.packages.NamedItem
import io.realm.RealmObject

open class Category : RealmObject(), NamedItem {
    open var id: Int = 0
    override var name: String = ""
    override var summary: String? = ""
}
