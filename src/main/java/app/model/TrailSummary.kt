/*
 * Realm record of a user's score and difficulty for a trail, whose status decides whether it is
 * serialised in full or by id.
 */
package app.model

import io.realm.RealmObject
import net.daldetra.apcore.models.TrailDifficulty
import net.daldetra.apcore.models.UserItemStatus
import org.json.JSONObject

open class TrailSummary : RealmObject(), UserItemStatusOwner {
    var id = 0

    var score: Int = 0

    var difficultyName: String? = null

    override var statusName: String = UserItemStatus.New.value

    var difficulty: TrailDifficulty?
        get() = try {
            TrailDifficulty.valueOf(difficultyName!!)
        } catch (ex: Exception) {
            null
        }
        set(value) {
            difficultyName = value?.value
        }

    // New entries are sent in full, known ones only by id.
    override fun toJson() = if (getStatus() == UserItemStatus.New) {
        // Each put returns the same JSONObject, so the last put is this branch's value, and a
        // missing difficulty is sent as an empty string.
        val json = JSONObject()
        json.put("id", id)
        json.put("score", score)
        json.put("difficulty", difficultyName ?: "")
    } else {
        id
    }
}
