package app.model

import utils.PackageStateUtils
import content.Selectable
import geometry.BoundingBox
import geometry.GeoPoint
import io.realm.RealmObject
import net.daldetra.apcore.AppCore
import net.daldetra.aputils.App
import net.daldetra.aputils.models.PackageState
import org.json.JSONArray
import java.util.Date

/**
 * Selectable expiry, position, state and image fields, plus a stored route thumbnail.
 */
open class Package : RealmObject(), Selectable, BoundingBox, GeoPoint
{
    open var id: Int = 0

    open var title: String = ""
    open var startDate: Date = Date(0)

    open var duration: Int = 0
    open var purchased: Boolean = false
    open var description: String? = null
    override var expiryDate: Date? = null
    override var xCoordinate: Int = 0
    override var yCoordinate: Int = 0
    override var priority: Int = 0
    override var orderNumber: Int = 0
    override var typeCode: Int = 0
    override var zoom: Int = 0
    override var isActive: Boolean = false
    override var subtitle: String = PackageState.Available.value
    override var imageUrl: String? = null
    open var rating: Int = 0

    open var distance: Int = 0

    // JSON array of [x, y] pairs
    open var thumbnail: ByteArray? = null

    // True only when the package is Selected, active, has an expiry date and has no renewal
    // already pending.
    fun isDueForRenewal(): Boolean
    {
        if(PackageStateUtils.getState(this) != PackageState.Selected)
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
