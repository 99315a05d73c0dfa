/*
 * Realm-stored photo record with position, image paths, slug, duration, linked package refs and an
 * optional location category. Private difficulty and distanceKm back the score members its
 * interfaces require, so count equals difficulty and ratio equals distanceKm. owner gives the
 * location, or else a new Category built from slug.
 */
package app.model

import app.packages.NamedItem
import app.packages.RatedPhoto
import geo.GeoPoint
import io.realm.RealmList
import io.realm.RealmObject

open class Photo : RealmObject(), RideModel, GeoPoint, app.packages.Photo, RatedPhoto
{
    override var id: Int = 0

    override var title: String? = ""
    override var description: String = ""
    private var difficulty: Int = 0
    private var distanceKm: Float = 0f

    override var primaryPath: String = ""
    override var secondaryPath: String = ""
    open var slug: String = ""

    override var x: Int = 0
    override var y: Int = 0

    open var minutes: Int = 0
    open var packages: RealmList<PackageRef> = RealmList()

    // Stored columns without accessors in this class
    private var ranking: Int = 0
    private var votes: Int = 0

    open var location: Category? = null

    // scoreCount is the difficulty, and scoreAvg is distanceKm. sortRank and sortWeight read
    // through these.
    override val scoreCount: Int
        get()
        {
            return this.difficulty
        }

    override val scoreAvg: Float
        get()
        {
            return this.distanceKm
        }

    // Goes through scoreCount, so it returns difficulty; for example, difficulty 3 gives count 3.
    override val count: Int
        get()
        {
            return this.scoreCount
        }

    override val ratio: Float
        get()
        {
            return this.scoreAvg
        }

    // These setters are the only writers of the two private fields behind the score members.
    open fun setDifficulty(value: Int) { this.difficulty = value }
    open fun setDistanceKm(distance: Float) { this.distanceKm = distance }

    override val owner: NamedItem
        get()
        {
            // While location is null, each read builds a new Category named after slug with a null
            // summary. That object is never assigned to location.
            return this.location ?: Category().apply {
                this.name = this@Photo.slug
                this.summary = null
            }
        }
}
