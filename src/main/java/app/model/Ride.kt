/*
 * Realm-persisted ride record that implements RideModel, GeoPoint and BoundingBox, so code written
 * against those interfaces can work on it directly. Most fields are plain data with zero, false,
 * empty or null defaults. Related objects are held as single references or as RealmLists, and
 * Entry.toJson reads its id.
 */
package app.model

import geo.BoundingBox
import geo.GeoPoint
import io.realm.RealmList
import io.realm.RealmObject
import java.util.Date

public open class Ride() : RealmObject(), RideModel, GeoPoint, BoundingBox {

    /**
     * These six Int properties and scoreCount/scoreAvg override members declared by the
     * implemented interfaces; all start at zero.
     */
    public override open var x: Int = 0
    public override open var y: Int = 0
    public override open var t: Int = 0
    public override open var l: Int = 0
    public override open var b: Int = 0
    public override open var r: Int = 0
    public open var weight: Float = 0.0f
    public open var distance: Float = 0.0f
    public open var mode: Spot? = null
    /**
     * Entry.toJson sends this value as "id", so it identifies the ride in that JSON.
     */
    public open var id: Int = 0
    /**
     * Declared nullable but starts as an empty string, so it is null only after an explicit
     * assignment; vehicle behaves the same way.
     */
    public open var title: String? = ""
    public override open var scoreCount: Int = 0
    public override open var scoreAvg: Float = 0.0f
    public open var photo: ByteArray? = null
    public open var comment: String? = null
    public open var paused: Boolean = false
    public open var note: String? = null
    public open var summary: String = ""
    public open var source: String? = null
    public open var laps: Int = 0
    public open var pace: Float = 0.0f
    public open var weather: String? = null
    public open var partner: String? = null
    public open var rating: Float = 0.0f
    public open var vehicle: String? = ""
    public open var brand: String? = null
    public open var model: String? = null
    public open var favorite: Boolean = false
    public open var averageSpeed: Float = 0.0f
    public open var reportUrl: String? = null
    public open var endTime: String? = null
    public open var maxSpeed: Float = 0.0f
    public open var startedAt: String = ""
    public open var endedAt: String? = null
    /**
     * Defaults to true, while the other Boolean flags here default to false.
     */
    public open var synced: Boolean = true
    public open var deleted: Boolean = false
    public open var index: Int = 0
    /**
     * The element types Photo, PackageRef, TrailCondition and Trip, not these field names, decide
     * what each list holds.
     */
    public open var sections: RealmList<Photo> = RealmList()
    public open var packages: RealmList<PackageRef> = RealmList()
    public open var points: RealmList<TrailCondition> = RealmList()
    public open var date: Date? = null
    public open var route: Category? = null
    public open var hidden: Boolean = false
    public open var rank: Int = 0
    public open var sport: String = ""
    public open var category: String? = null
    public open var tags: RealmList<String> = RealmList()
    public open var lapList: RealmList<Trip> = RealmList()
    public open var locked: Boolean = false
    public open var notes: String? = null
}
