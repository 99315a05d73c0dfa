/*
 * Holds one gem's persisted data: identity, text fields, flags, a visit count and lists of linked
 * Realm records. x and y are the integer coordinates that GeoPoint reads, and scoreCount with
 * scoreAvg carry its rating. Difficulty is stored as the Int value of a GemDifficulty, with
 * OnTheRoad as the default.
 */
package app.model

import geo.GeoPoint
import io.realm.RealmList
import io.realm.RealmObject
import net.daldetra.apcore.models.GemDifficulty

/**
 * Persisted by Realm; overridden members come from RideModel and GeoPoint.
 */
open class Gem : RealmObject(), RideModel, GeoPoint {
    var id: Int = 0

    var title: String? = ""

    var location: Spot? = null
    override var x: Int = 0
    override var y: Int = 0
    override var scoreCount: Int = 0
    override var scoreAvg: Float = 0.toFloat()
    var address: String = ""

    var summary: String? = null
    var label: String = ""
    var subtitle: String = ""
    var visited: Boolean = false
    var difficulty: Int = GemDifficulty.OnTheRoad.value

    var found: Boolean = false
    var hint: String? = null
    var description: String = ""
    var notes: String? = null
    var totalVisits: Int = 0
    var packages: RealmList<PackageRef> = RealmList()
    var reviews: RealmList<Photo> = RealmList()

    var checkin: Category? = null
    var checkins: RealmList<Trip> = RealmList()
}
