package app.model

import common.PhotoData
import io.realm.RealmObject

/**
 * Label may be null, yet starts as an empty string.
 */
open class Category : RealmObject(), PhotoData {
    open var id: Int = 0
    override var name: String = ""
    override var label: String? = ""
}
