/*
 * Realm-persisted spot with a point, the four BoundingBox edges, and a parent link that lets spots
 * nest under one another by level. It also holds byte blobs for climate, webcam and text sections,
 * featured photo settings, contact and sponsor fields, and linked packages and top photos.
 */
package app.model

import geo.BoundingBox
import geo.GeoPoint
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.Ignore
import net.daldetra.apcore.models.FeaturedPhotoAlignment

open class Spot : RealmObject(), GeoPoint, BoundingBox {
    open var id: Int = 0
    /**
     * A Realm link to another Spot; nothing in this class keeps it in agreement with parentId.
     */
    open var parent: Spot? = null
    open var level: Int = 0
    open var title: String? = ""
    open var state: String? = ""
    override var x: Int = 0
    override var y: Int = 0
    override var t: Int = 0
    override var l: Int = 0
    override var b: Int = 0
    override var r: Int = 0
    open var visitors: Int = 0
    open var complete: Boolean = false
    open var climateData: ByteArray? = null
    open var webcamData: ByteArray? = null
    open var textSectionData: ByteArray? = null
    /**
     * Stored as the alignment's string value, defaulting to middle.
     */
    open var rawFeaturedPhotoAlignment: String = FeaturedPhotoAlignment.middle.value
    open var featuredImgId: Int = 0
    open var detailsUrl: String? = null
    open var phone: String? = null
    open var packages: RealmList<PackageRef> = RealmList()
    open var sponsorImg: String? = null
    open var sponsorName: String? = null
    open var sponsorUrl: String? = null
    open var topPhotos: RealmList<Photo> = RealmList()

    // Not persisted.
    @Ignore
    var parentId: Int? = null

    open var numTrails: Int = 0
}
