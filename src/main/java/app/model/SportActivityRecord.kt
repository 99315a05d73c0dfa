/*
 * Persists an activity with image paths, rating totals, a position and a list of package
 * references, and exposes the rating through the count and ratio aliases. Its owner resolves to
 * the attached zone, or to a new temporary Zone named after notes when no zone is attached.
 */
package app.model

import app.packages.RatedPhoto
import app.packages.NamedItem

import geo.GeoPoint

import io.realm.RealmList
import io.realm.RealmObject

open class SportActivityRecord : RealmObject(), RideModel, GeoPoint, app.packages.Photo, RatedPhoto {

    override var id: Int = 0

    override var title: String? = ""

    override var primaryPath: String = ""

    override var scoreCount: Int = 0

    override var scoreAvg: Float = 0f

    override var secondaryPath: String = ""

    override var x: Int = 0

    override var y: Int = 0

    override var description: String? = null

    var notes: String = ""

    var pointList: RealmList<PackageIdRecord> = RealmList()

    var difficultyLevel: Int = 0

    var sortOrder: Int = 0

    var placeCount: Int = 0

    override val count: Int
        get() = scoreCount

    override val ratio: Float
        get() = scoreAvg

    var zone: Zone? = null

    override val owner: NamedItem? get() {
        if (zone != null)
            return zone
        else {
            val item = Zone()
            item.name = notes
            // A fallback zone built from notes carries no summary.
            item.summary = null
            return item
        }
    }
}
