/*
 * Realm record for one waypoint: an index, a label, a date, a Zone category and a distance.
 */
package app.model

import io.realm.RealmObject
import java.util.Date

/**
 * Waypoint
 */
open class Waypoint : RealmObject() {

    var index: Int = 0

    var label: String = ""

    var dateValue: Date = Date()

    var category: Zone? = null

    var distance: Float = 0.toFloat()
}
