/*
 * Maps server trail rating entries to synced trail summaries that can carry a score, a difficulty,
 * or both.
 */
package app.sync.tasks

import app.download.TaskListener
import app.model.TrailSummary
import app.model.UserItemStatusOwner
import io.realm.Realm
import java.util.concurrent.CountDownLatch
import net.daldetra.apcore.models.TrailDifficulty
import net.daldetra.apcore.models.UserItemStatus
import net.daldetra.apcore.sync.usersync.UserItem
import org.json.JSONObject

class TrailRatingTask(doneSignal: CountDownLatch, listener: TaskListener) : SyncTask(UserItem.TrailRating, doneSignal, listener) {

    override fun parseItem(realm: Realm, json: Any): UserItemStatusOwner? {
        if (json is JSONObject) {
            val id = json.optInt("id")
            val score = json.optInt("score")
            val rawDifficulty = json.optString("difficulty")
            // valueOf needs an exact constant name, so an empty or unknown string throws and is
            // treated as no difficulty.
            val difficulty = try {
                TrailDifficulty.valueOf(rawDifficulty)
            } catch (ignore: Exception) {
                null
            }
            // An entry is kept when it has a positive id and at least one usable value. For
            // example, {"id":3,"score":0} with an unknown difficulty returns null.
            if (id > 0 && (score > 0 || difficulty != null)) {
                return TrailSummary().apply {
                    this.id = id
                    // Only values that are present are set, so a missing one keeps the summary's
                    // default.
                    if (score > 0) {
                        this.score = score
                    }
                    if (difficulty != null) {
                        this.difficulty = difficulty
                    }
                    status = UserItemStatus.Synced
                }
            }
        }
        return null
    }
}
