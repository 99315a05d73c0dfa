package app.model

import io.realm.RealmObject
import net.daldetra.apcore.models.UserItemStatus
import org.json.JSONException
import org.json.JSONObject

open class ScoreEntry : StatusHolder, RealmObject() {
    var count: Int = 0
    var score: Int = 0
    private var statusName: String = UserItemStatus.New.value

    override var statusLabel: String
        get() = statusName
        set(value) { statusName = value }

    @Throws(JSONException::class)
    override fun toJson(): Any {
        // New entries send an object with score; others send only the bare count.
        if (status == UserItemStatus.New) {
            val json = JSONObject()
            // The count field goes out under the id key.
            json.put("id", count)
            json.put("score", score)
            return json
        } else {
            return count
        }
    }
}
