package app.model

import geo.BoundingBox
import geo.GeoPoint
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.Ignore
import net.daldetra.apcore.models.FeaturedPhotoAlignment

/**
 * Carries both a point (x, y) and a box (t, l, b, r).
 */
open class Spot : RealmObject(), GeoPoint, BoundingBox {
    open var id: Int = 0
    /**
     * Another Spot, so spots can nest; null when there is no parent.
     */
    open var parent: Spot? = null
    open var level: Int = 0
    open var title: String? = ""
    open var uri: String? = ""
    override var x: Int = 0
    override var y: Int = 0
    override var t: Int = 0
    override var l: Int = 0
    override var b: Int = 0
    override var r: Int = 0
    open var length: Int = 0
    open var enabled: Boolean = false
    open var extra: ByteArray? = null
    open var imageData: ByteArray? = null
    open var thumbnail: ByteArray? = null
    /**
     * Holds the raw FeaturedPhotoAlignment value, starting at middle.
     */
    open var alignment: String = FeaturedPhotoAlignment.middle.value
    open var sequence: Int = 0
    open var caption: String? = null
    open var comment: String? = null
    open var packages: RealmList<PackageRef> = RealmList()
    open var state: String? = null
    open var description: String? = null
    open var city: String? = null
    open var items: RealmList<Photo> = RealmList()

    // Not persisted.
    @Ignore
    var optionalCount: Int? = null

    open var optionalNumber: Int = 0
}
