/*
 * Persisted log entry at a point, with date, duration, ascent, descent and a point string kept as
 * UTF-8 bytes. The JSON constructor fills it, toJsonObject writes it back, and toJson chooses
 * between that object and the bare id by status.
 */
package app.model

import geo.GeoPoint
import io.realm.RealmObject
import net.daldetra.apcore.models.UserItemStatus
import org.json.JSONObject
import java.util.Date
import java.util.UUID

open class LogEntry() : RealmObject(), GeoPoint, StatusHolder {
    open var date: Date = Date()
    override var x: Int = 0
    override var y: Int = 0
    open var location: String? = null
    open var title: String? = null
    open var city: String? = null
    open var state: String? = null
    open var seconds: Int = 0
    open var id: Int = 0
    open var duration: Long = 0
    open var ascent: Float = 0f
    open var descent: Float = 0f
    open var uuid: String = UUID.randomUUID().toString()
    open var points: ByteArray? = null
    /**
     * Holds the status as its string value, starting at New; statusLabel reads and writes it
     * unchanged.
     */
    private var rawStatus: String = UserItemStatus.New.value

    override var statusLabel: String
        get() = rawStatus
        set(value) { rawStatus = value }

    // The JSON carries times in seconds; duration and date are kept in milliseconds.
    constructor(json: JSONObject) : this() {
        id = json.optInt("id")
        x = json.optInt("x")
        y = json.optInt("y")
        seconds = json.optInt("length")
        // For example, a duration of 90 becomes 90000.
        duration = json.optLong("duration") * 1000L
        ascent = json.optDouble("ascent").toFloat()
        descent = json.optDouble("descent").toFloat()

        // For city, state, uri and title, missing or empty values are skipped, so those fields
        // stay null rather than becoming empty.
        val jsonCity = json.optString("city", null)
        if (jsonCity != null && jsonCity.length > 0) {
            city = jsonCity
        }

        val jsonState = json.optString("state", null)
        if (jsonState != null && jsonState.length > 0) {
            state = jsonState
        }

        val jsonLocation = json.optString("uri", null)
        if (jsonLocation != null && jsonLocation.length > 0) {
            location = jsonLocation
        }

        val jsonTitle = json.optString("title", null)
        if (jsonTitle != null && jsonTitle.length > 0) {
            title = jsonTitle
        }

        val createDate = json.optLong("createDate")
        // A createDate of 0 or absent falls back to time; if both are absent the date is the
        // epoch.
        val dateValue = if (createDate == 0L) json.optLong("time") else createDate
        date = Date(dateValue * 1000L)

        // With no fallback, org.json returns an empty string for a missing pts, so points becomes
        // an empty array, not null.
        val jsonPoints = json.optString("pts")
        if (jsonPoints != null) {
            points = jsonPoints.toByteArray(Charsets.UTF_8)
        }
    }

    fun toJsonObject(): JSONObject {
        val result = JSONObject()
        val title = title
        if (title != null) {
            result.put("title", title)
        }
        // Milliseconds are truncated to whole seconds and sent as a string, so 1500 ms becomes
        // "1".
        result.put("time", (date.time / 1000).toInt().toString())
        result.put("duration", duration / 1000)
        result.put("ascent", ascent)
        result.put("descent", descent)
        val points = points
        if (points != null) {
            result.put("pts", String(points, Charsets.UTF_8))
        }
        return result
    }

    override fun toJson(): Any {
        // Only New entries are sent in full; any other status sends just the numeric id.
        return if (status == UserItemStatus.New) {
            toJsonObject()
        } else {
            id
        }
    }
}
