/*
 * Realm-persisted record of one activity on a ride, holding its date, optional miles, duration and
 * notes, and a status name. toJson turns it into a JSON object.
 */
package app.model

import io.realm.RealmObject
import net.daldetra.apcore.models.UserItemStatus
import org.json.JSONException
import org.json.JSONObject
import java.util.Date
import java.util.UUID

/**
 * Trail activity
 */
open class ActivityEntry : RealmObject(), UserItemStatusOwner {

    var trailValue: Ride? = null
    var dateValue: Date = Date()
    var milesValue: String? = null
    var durationValue: String? = null
    var notesValue: String? = null
    private var id: String = UUID.randomUUID().toString()
    override var statusName: String = UserItemStatus.New.value

    @Throws(JSONException::class)
    override fun toJson(): JSONObject {
        val json = JSONObject()

        // trailValue must be set or the !! throws. The "id" sent is the ride's id, not this
        // entry's own private id.
        json.put("id", trailValue!!.id)
        if (notesValue != null)
            json.put("notes", notesValue!!)
        if (milesValue != null)
            json.put("miles", milesValue!!)
        if (durationValue != null)
            json.put("duration", durationValue!!)
        // The date is written in whole seconds since the epoch; the milliseconds are truncated by
        // integer division.
        json.put("date", dateValue.time / 1000)

        return json
    }
}
