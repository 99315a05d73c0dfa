/*
 * Realm-persisted position sample: a point plus optional timestamp, altitude, and horizontal and
 * vertical accuracy, each numeric field zero by default.
 */
package app.model

import geo.GeoPoint
import io.realm.RealmObject
import java.util.Date

open class Stats : RealmObject(), GeoPoint {
    override var x: Int = 0
    override var y: Int = 0
    open var timestamp: Date? = null
    open var altitude: Float = 0f
    open var horizontalAccuracy: Float = 0f
    open var verticalAccuracy: Float = 0f
}
