/*
 * Realm-persisted track keyed by a string id that defaults to "0", with optional title, notes, a
 * visibility flag, a point and linked package references.
 */
package app.model

import geo.GeoPoint
import io.realm.RealmList
import io.realm.RealmObject
import net.daldetra.apcore.models.SymbolType

open class Track : RealmObject(), GeoPoint {
    open var id: String = "0"
    open var title: String? = null
    open var notes: String = SymbolType.unknown.value
    open var visible: Boolean = false
    override var x: Int = 0
    override var y: Int = 0
    open var packages: RealmList<PackageRef> = RealmList()
}
