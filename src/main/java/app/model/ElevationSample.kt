/*
 * Realm-stored elevation reading at a map position, with an optional sample time, grade and
 * distance.
 */
package app.model

import geo.GeoPoint
import io.realm.RealmObject
import java.util.Date

open class ElevationSample : RealmObject(), GeoPoint {
    override var x: Int = 0

    override var y: Int = 0

    var sampleDate: Date? = null

    var elevation: Float = 0f

    var grade: Float = 0f

    var distance: Float = 0f
}
