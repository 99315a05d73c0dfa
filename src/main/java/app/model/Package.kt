package app.model

import geo.BoundingBox
import geo.GeoPoint
import utils.PackageStateUtils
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
    open var buildDate: Date = Date(0)

    open var size: Int = 0
    open var intl: Boolean = false
    open var rawStatus: String? = null
    open var installDate: Date? = null
    override var x: Int = 0
    override var y: Int = 0
    override var t: Int = 0
    override var l: Int = 0
    override var b: Int = 0
    override var r: Int = 0
    open var installable: Boolean = false
    open var rawState: String = PackageState.Available.value
    open var photoUrl: String? = null
    open var numTrails: Int = 0

    open var lengthOfAllTrails: Int = 0

    // JSON array of [x, y] pairs
    open var polygonData: ByteArray? = null

    // True only when the package is Selected, active, has an expiry date and has no renewal
    // already pending.
    fun isDueForRenewal(): Boolean
    {
        if(PackageStateUtils.getState(this) != PackageState.Selected)
        {
            return false
        }

        if(!this.installable)
        {
            return false
        }

        val expiryOffsetMillis = this.installDate?.let { it.time - this.buildDate.time }
        if(expiryOffsetMillis == null)
        {
            return false
        }

        // For NationalParks, expiry must fall at least 14 days (1,209,600 seconds) before
        // buildDate. Elsewhere, any expiry before buildDate counts.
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

    // A null polygonData gives an empty list. Malformed JSON throws JSONException. Bytes decode with
    // the platform default charset.
    fun parseRoutePoints(): List<Point>
    {
        val rawData = this.polygonData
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
