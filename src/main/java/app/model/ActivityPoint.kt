/*
 * Realm-stored activity record with a map position, text fields, climb and timing metrics, and an
 * encoded point string kept as bytes. The JSON constructor reads a server object and turns seconds
 * into milliseconds. toJson sends the full toJson2 object only while the status is New and
 * otherwise sends just the id. toJson2 writes only title, time, duration, ascent, descent and
 * points, and turns milliseconds back into seconds.
 */
package app.model

import geo.GeoPoint
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import net.daldetra.apcore.models.UserItemStatus
import org.json.JSONObject
import java.util.Date
import java.util.UUID

open class ActivityPoint() : RealmObject(), GeoPoint, UserItemStatusOwner {
    @PrimaryKey
    var id = 0
    override var x = 0
    override var y = 0
    var timestamp: Date = Date()

    var city: String? = null
    var uri: String? = null
    var title: String? = null
    var state: String? = null

    var length = 0
    var duration = 0L
    var ascent = 0F
    var descent = 0F
    var points: ByteArray? = null

    /**
     * A random value is set at construction, and the JSON constructor leaves it as is.
     */
    var uuid: String = UUID.randomUUID().toString()

    override var statusName: String = UserItemStatus.New.value

    // New items are sent in full, already synced ones only by id
    override fun toJson(): Any {
        if (getStatus() === UserItemStatus.New) {
            return toJson2()
        }
        return id
    }

    fun toJson2(): JSONObject {
        val json = JSONObject()
        if (title != null) {
            json.put("title", title)
        }
        // The millisecond time is sent as a string of whole seconds, so 1700000000123 becomes
        // "1700000000".
        json.put("time", (timestamp.time / 1000).toInt().toString())
        // Duration is kept in milliseconds and sent in whole seconds, so 90500 becomes 90.
        json.put("duration", duration / 1000)
        json.put("ascent", ascent)
        json.put("descent", descent)

        if (points != null) {
            json.put("pts", String(points!!))
        }

        return json
    }

    constructor(json: JSONObject) : this() {
        id = json.optInt("id")
        x = json.optInt("x")
        y = json.optInt("y")
        length = json.optInt("length")
        // The server sends seconds; 75 is stored as 75000.
        duration = json.optLong("duration") * 1000
        // optDouble gives NaN for a missing key, so an absent ascent or descent becomes Float NaN.
        ascent = json.optDouble("ascent").toFloat()
        descent = json.optDouble("descent").toFloat()

        // An empty string counts as missing, so the field stays null.
        var s = json.optString("city", null)
        if (s != null && s.isNotEmpty()) {
            this.city = s
        }

        s = json.optString("state", null)
        if (s != null && s.isNotEmpty()) {
            this.state = s
        }

        s = json.optString("uri", null)
        if (s != null && s.isNotEmpty()) {
            this.uri = s
        }

        s = json.optString("title", null)
        if (s != null && s.isNotEmpty()) {
            this.title = s
        }

        // createDate is used first, and time only when createDate is missing or zero; if both are
        // missing, the timestamp is the epoch.
        var t = json.optLong("createDate")
        if (t == 0L) {
            t = json.optLong("time")
        }
        this.timestamp = Date(t * 1000)

        // With no fallback, optString gives an empty string for a missing key, so points becomes
        // an empty array, not null.
        s = json.optString("pts")
        if (s != null) {
            this.points = s.toByteArray()
        }
    }
}
