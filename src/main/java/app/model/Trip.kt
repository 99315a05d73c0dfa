/*
 * Realm-persisted trip with an id, a name, a date, an optional region category and a float rating.
 */
package app.model

import io.realm.RealmObject
import java.util.Date

open class Trip : RealmObject() {
    var id = 0
    var name: String
    var date: Date
    var region: Category? = null
    var rating = 0f

    init {
        name = ""
        date = Date()
    }
}
