/*
 * Records a span whose startTime defaults to the moment of construction, while endTime stays null
 * until set.
 */
package app.model

import io.realm.RealmList
import io.realm.RealmObject
import java.util.Date

open class Segment : RealmObject() {
    var startTime = Date()
    var distance = 0f
    var endTime: Date? = null
    var updatedAt: Date? = null
    var points = RealmList<ElevationSample>()

}
