/*
 * Realm record of a user-entered condition for one ride, with a status name and an image status
 * stored as a string. toJson turns the ride id, condition, date and image status into a JSON
 * object.
 */
package app.model

import io.realm.RealmObject
import net.daldetra.apcore.models.TrailConditionStatus
import net.daldetra.apcore.models.UserItemStatus
import org.json.JSONException
import org.json.JSONObject
import java.util.Date
import java.util.UUID

/**
 * A user-entered trail condition report
 */
open class TrailUpdate : RealmObject(), UserItemStatusOwner {

    var trailValue: Ride? = null

    var dateValue: Date = Date()

    var conditionValue: String = ""

    override var statusName: String = UserItemStatus.New.value

    private var imageStatusName: String = TrailConditionStatus.Unknown.value

    private var id: String = UUID.randomUUID().toString()

    /**
     * The stored name is parsed with valueOf, so an unmatched string throws
     * IllegalArgumentException when read.
     */
    var imageStatusValue: TrailConditionStatus
        get() = TrailConditionStatus.valueOf(imageStatusName)
        set(status) {
            imageStatusName = status.value
        }

    @Throws(JSONException::class)
    override fun toJson(): JSONObject {

        val json = JSONObject()
        // trailValue must be set or the !! throws. The "id" is the ride's id, not this record's
        // private id.
        json.put("id", trailValue!!.id)
        json.put("condition", conditionValue)
        // The date is written as whole seconds since the epoch.
        json.put("date", dateValue.time / 1000)
        json.put("img", imageStatusValue.value)

        return json
    }
}
