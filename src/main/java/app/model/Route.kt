/*
 * Persists a place whose x and y fields fulfil GeoPoint. It has many non-null text fields that
 * default to empty strings, plus four RealmList relations to other stored objects.
 */
package app.model

import geo.GeoPoint
import io.realm.RealmList
import io.realm.RealmObject

open class Route : RealmObject(), GeoPoint {

    var id: Int = 0
    override var y: Int = 0
    override var x: Int = 0

    var name: String = ""
    var description: String = ""
    var url: String = ""
    var city: String = ""
    var region: String = ""
    var country: String = ""
    var postalCode: String = ""
    var street: String = ""
    var address: String = ""
    var owner: String = ""
    var phone: String = ""
    var email: String = ""
    var website: String = ""
    var imageUrl: String = ""
    var thumbnail: String = ""
    var color: String = ""
    var code: String = ""
    var label: String = ""

    /**
     * Each list starts empty, so it is never null, even before Realm manages the object.
     */
    var waypoints = RealmList<Tag>()
    var notes = RealmList<Note>()
    var photos = RealmList<Settings>()
    var markers = RealmList<PackageIdRecord>()

}
