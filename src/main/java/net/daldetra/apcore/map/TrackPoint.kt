/*
 * Realm-stored grid point: GeoPoint x and y, plus an altitude.
 */
package net.daldetra.apcore.map

import io.realm.RealmObject
import geo.GeoPoint

open class TrackPoint : RealmObject(), GeoPoint {
    override var x: Int = 0
    override var y: Int = 0
    var altitude: Int = 0
}
