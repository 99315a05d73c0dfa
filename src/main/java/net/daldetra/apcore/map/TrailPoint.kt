/*
 * Realm-stored track point with integer x/y coordinates and an altitude.
 */
package net.daldetra.apcore.map

import io.realm.RealmObject
import geo.GeoPoint

open class TrailPoint(): RealmObject(), GeoPoint {
   override var y: Int = 0
   override var x: Int = 0
   var altitude: Int = 0
}
