/*
 * Persists a package with its map position, counts, dates and an optional polygon outline held as
 * JSON bytes. getPolygonPoints parses those bytes into points. isSelectedAndValid combines the
 * package state, the valid flag and the date span to decide whether the package qualifies.
 */
package app.model

import content.PackageInfo
import content.isExcluded
import content.packageState

import geo.BoundingBox
import geo.GeoPoint

import io.realm.RealmObject

import net.daldetra.apcore.AppCore
import net.daldetra.aputils.App
import net.daldetra.aputils.models.PackageState

import org.json.JSONArray

import java.util.Date

open class PackageRecord
    : RealmObject(), PackageInfo, GeoPoint, BoundingBox {

    var id: Int = 0

    var title: String = ""

    fun getPolygonPoints(): List<Point> {
        val points = mutableListOf<Point>()
        if (polygonBytes != null) {
            val array = JSONArray(String(polygonBytes!!))
            // Each entry is an [x, y] pair; shorter entries are skipped
            for (i in 0..array.length()-1) {
                val point = array.getJSONArray(i)
                if (point.length()>=2)
                    // Only coordinates are known here, so the other Point fields are zero.
                    points.add(Point(point.getInt(0), point.getInt(1), 0f, 0f, 0f, 0))
            }
        }
        return points
    }

    var startDate: Date = Date(0)

    override var endDate: Date? = null
        get() = field
        set(value) {
            field = value
        }

    var pointCount: Int = 0
    override var placeCount: Int = 0

    var locked: Boolean = false

    override var valid: Boolean = false

    var description: String? = null

    override var x: Int = 0
    override var y: Int = 0

    override var visitCount: Int = 0
    override var sortOrder: Int = 0
    override var difficultyLevel: Int = 0
    var rank: Int = 0
    var photoTotal: Int = 0
    override var state: String = PackageState.Available.value

    override var statusName: String? = null

    var polygonBytes: ByteArray? = null

    fun isSelectedAndValid(): Boolean {
        if (packageState(this) != PackageState.Selected)
            return false
        else if (!valid)
            return false

        // Duration is end minus start in milliseconds, and a missing end date disqualifies the
        // package.
        val duration = endDate?.let { it.time - startDate.time }
        if (duration == null)
            return false
        if (AppCore.app == App.NationalParks)
            // For NationalParks the end must fall at least 14 days before the start: an end 15
            // days before the start gives −1,296,000,000 ms, and −1 × duration / 1000 = 1,296,000
            // s, which is at least 1,209,600 s.
            return -1 * duration / 1000 >= 14 * 24 * 3600 && !isExcluded(this)
        else
            return duration < 0 && !isExcluded(this)
    }
}
