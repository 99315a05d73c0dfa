package app.model

import io.realm.RealmObject
import net.daldetra.apcore.models.TrailDifficulty
import net.daldetra.apcore.models.UserItemStatus
import org.json.JSONObject

/**
 * Realm object for a single trail score.
 */
open class TrailScore : RealmObject(), StatusHolder {
    var trailId = 0

    var score = 0

    /**
     * Key of the user selected difficulty
     */
    var difficultyName: String? = null

    // Default the status to "New"
    private var rawStatus: String = UserItemStatus.New.value

    override var statusLabel: String
        get() = rawStatus
        set(value) { rawStatus = value }

    /**
     * Yields null when no difficulty is stored or the name matches no constant, instead of
     * throwing.
     */
    var difficulty: TrailDifficulty?
        get() {
            return try {
                TrailDifficulty.valueOf(difficultyName!!)
            } catch (e: Exception) {
                null
            }
        }
        set(value) {
            difficultyName = value?.value
        }

    /**
     * Returns Any because a new score posts an object and every other status posts only the id.
     */
    override fun toJson(): Any {
        // A new score sends all its values, otherwise only the id
        if (status == UserItemStatus.New) {
            val json = JSONObject()
            json.put("id", trailId)
            json.put("score", score)
            // A missing difficulty is sent as an empty string rather than left out.
            json.put("difficulty", difficultyName ?: "")
            return json
        }
        return trailId
    }
}
