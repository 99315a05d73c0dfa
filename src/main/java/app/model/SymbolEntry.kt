/*
 * Realm-stored map symbol keyed by a string, with a required type string that defaults to the
 * unknown value, a flag, a position and package id records.
 */
package app.model

import geo.GeoPoint
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.Required
import net.daldetra.apcore.models.SymbolType

open class SymbolEntry : RealmObject(), GeoPoint {
    @PrimaryKey
    var key: String = "0"
    var title: String? = null

    @Required
    var symbolType: String = SymbolType.unknown.value
    var flag: Boolean = false
    override var x: Int = 0
    override var y: Int = 0
    var packages: RealmList<PackageIdRecord> = RealmList()
}
