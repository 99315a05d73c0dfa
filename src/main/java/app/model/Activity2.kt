/*
 * Defines an activity record that Realm persists. It exposes its position, bounding extent,
 * altitude and ascent by overriding interface members. Plain fields hold metrics, text and flags.
 * RealmList fields link it to waypoints, laps, splits, tags and equipment records, and a nullable
 * reference points to a Photo.
 */
package app.model

import geo.BoundingBox
import geo.GeoPoint
import io.realm.RealmList
import io.realm.RealmObject
import java.util.Date

/**
 * Realm needs persisted classes to be open so it can generate a subclass, and each field here
 * becomes a stored column.
 */
open class Activity2 : RealmObject(), GlassLoggerActivityModel2, GeoPoint, BoundingBox {

    /**
     * Position and bounds are Int values because an overriding var must keep the exact type the
     * interface declares.
     */
    override var latitude: Int = 0
    override var longitude: Int = 0
    override var minLatitude: Int = 0
    override var maxLatitude: Int = 0
    override var minLongitude: Int = 0
    override var maxLongitude: Int = 0
    var distance: Float = 0f
    var speed: Float = 0f
    var details: ActivityDetails? = null
    var id: Int = 0
    /**
     * The field is nullable but defaults to an empty string, so it is null only when set that way.
     */
    var title: String? = ""
    override var altitude: Int = 0
    override var ascent: Float = 0f
    var squares: ByteArray? = null
    var name: String? = null
    var isArchived: Boolean = false
    var owner: String? = null
    var remoteId: String = ""
    var subtitle: String? = null
    var duration: Int = 0
    var pace: Float = 0f
    var summary: String? = null
    var notes: String? = null
    var maxSpeed: Float = 0f
    var descriptionValue: String? = ""
    var weather: String? = null
    var routeName: String? = null
    var isHidden: Boolean = false
    var minAltitude: Float = 0f
    var comment: String? = null
    var sportType: String? = null
    var maxAltitude: Float = 0f
    var category: String = ""
    var source: String? = null
    /**
     * isSynced starts true, unlike the other flags, so a new object counts as synced until code
     * sets it false.
     */
    var isSynced: Boolean = true
    var deleted: Boolean = false
    var temperature: Int = 0
    /**
     * Lists start empty rather than null, so callers can add to them before the object is stored.
     */
    var waypoints = RealmList<Waypoint>()
    var lap = RealmList<PackageIdRecord>()
    var split = RealmList<SportActivityRecord>()
    var createdAt: Date? = null
    var device: Photo? = null
    var isPublic: Boolean = false
    var steps: Int = 0
    var externalId: String = ""
    var polyline: String? = null
    var tags = RealmList<String>()
    var equipmentValue = RealmList<SportsEquipmentRecord>()
    var isPaused: Boolean = false

}
