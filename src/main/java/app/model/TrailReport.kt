/*
 * Stores a user's trail condition report as a Realm object and builds the JSON that posts it to
 * the server. The condition is kept as its string key and exposed as an enum through
 * conditionStatus. The sync status is kept in rawStatus behind the statusLabel property from
 * StatusHolder. toJson needs trail to be set, because it reads the ride's id with !!.
 */
package app.model

import io.realm.RealmObject
import java.util.Date
import java.util.UUID
import net.daldetra.apcore.models.TrailConditionStatus
import net.daldetra.apcore.models.UserItemStatus
import org.json.JSONObject

open class TrailReport : RealmObject(), StatusHolder {
    var trail: Ride? = null

    var date: Date = Date()

    /**
     * The user supplied comment about the trail
     */
    var conditionText: String = ""

    private var rawStatus: String = UserItemStatus.New.value

    override var statusLabel: String
        get() = rawStatus
        set(value) { rawStatus = value }

    /**
     * Key of the [TrailConditionStatus]
     */
    private var conditionStatusName: String = TrailConditionStatus.Unknown.value

    /**
     * Randomly generated image id
     */
    private var imageId: String = UUID.randomUUID().toString()

    var conditionStatus: TrailConditionStatus
        get() = TrailConditionStatus.valueOf(conditionStatusName)
        set(status) {
            conditionStatusName = status.value
        }

    /**
     * Builds the JSON to post this condition to the server
     */
    override fun toJson(): JSONObject {
        val jsonObject = JSONObject()
        jsonObject.put("id", trail!!.id)
        jsonObject.put("condition", conditionText)
        // The date goes out in whole seconds, so 1,700,000,000,123 ms becomes 1,700,000,000
        // through integer division.
        jsonObject.put("date", date.time / 1000)
        jsonObject.put("img", conditionStatus.value)
        return jsonObject
    }
}
