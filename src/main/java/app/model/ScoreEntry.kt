package app.model

import io.realm.RealmObject
import net.daldetra.apcore.models.UserItemStatus
import org.json.JSONException
import org.json.JSONObject

open class ScoreEntry : StatusHolder, RealmObject() {
    var gemId: Int = 0
    var score: Int = 0
    private var rawStatus: String = UserItemStatus.New.value

    override var statusLabel: String
        get() = rawStatus
        set(value) { rawStatus = value }

    @Throws(JSONException::class)
    override fun toJson(): Any {
        // New entries send an object with score; others send only the bare gemId.
        if (status == UserItemStatus.New) {
            val json = JSONObject()
            // The gemId field goes out under the id key.
            json.put("id", gemId)
            json.put("score", score)
            return json
        } else {
            return gemId
        }
    }
}
