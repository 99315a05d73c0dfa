package app.model

import content.PackageStateUtils
import geo.BoundingBox
import geo.GeoPoint
import io.realm.RealmObject
import net.daldetra.apcore.AppCore
import net.daldetra.aputils.App
import net.daldetra.aputils.models.PackageState
import org.json.JSONArray
import java.util.Date

/**
 * Expiry, position, bounds, state and image fields, plus a stored route thumbnail.
 */
open class Package : RealmObject(), BoundingBox, GeoPoint
{
    open var id: Int = 0

    open var title: String = ""
    open var startDate: Date = Date(0)

    open var duration: Int = 0
    open var purchased: Boolean = false
    open var description: String? = null
    open var expiryDate: Date? = null
    override var x: Int = 0
    override var y: Int = 0
    override var t: Int = 0
    override var l: Int = 0
    override var b: Int = 0
    override var r: Int = 0
    open var isActive: Boolean = false
    open var rawState: String = PackageState.Available.value
    open var imageUrl: String? = null
    open var rating: Int = 0

    open var distance: Int = 0

    // JSON array of [x, y] pairs
    open var thumbnail: ByteArray? = null

    // True only when the package is Selected, active, has an expiry date and has no renewal
    // already pending.
    fun isDueForRenewal(): Boolean
    {
        if(PackageStateUtils.stateOf(this) != PackageState.Selected)
        {
            return false
        }

        if(!this.isActive)
        {
            return false
        }

        val expiryOffsetMillis = this.expiryDate?.let { it.time - this.startDate.time }
        if(expiryOffsetMillis == null)
        {
            return false
        }

        // For NationalParks, expiry must fall at least 14 days (1,209,600 seconds) before
        // startDate. Elsewhere, any expiry before startDate counts.
        val renewalWithinTimeThreshold = if(AppCore.app == App.NationalParks)
        {
            // 14 days, in seconds
            expiryOffsetMillis.times(-1) / 1_000 >= (86_400L * 14)
        }
        else
        {
            expiryOffsetMillis < 0
        }

        if(!renewalWithinTimeThreshold)
        {
            return false
        }

        return !PackageStateUtils.hasPendingRenewal(this)
    }

    // A null thumbnail gives an empty list. Malformed JSON throws JSONException. Bytes decode with
    // the platform default charset.
    fun parseRoutePoints(): List<Point>
    {
        val rawData = this.thumbnail
        val list = mutableListOf<Point>()

        rawData?.let { bytes ->
            val dataText = String(bytes)
            val innerList = JSONArray(dataText)
            val high = innerList.length() - 1


            // An empty array makes high -1, so the loop never runs.
            for (index in 0..high)
            {
                val row = innerList.getJSONArray(index)
                // Rows with fewer than two values are skipped rather than failing.
                if (row.length() >= 2)
                {
                    val x = row.getInt(0)
                    val y = row.getInt(1)

                    // Elevation, distance and grade are unknown here, so they are zeroed.
                    list.add(Point(x = x, y = y, elevation = 0f, dist = 0f, grade = 0f, gradeIndex = 0))
                }
            }
        }

        return list
    }
}
