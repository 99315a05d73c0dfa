/*
 * Turns each trail rating object from the server into a TrailScore that carries a trail id plus a
 * score, a difficulty, or both.
 */
package app.sync.useritems

import app.model.StatusHolder
import app.model.TrailScore
import io.realm.Realm
import java.util.concurrent.CountDownLatch
import net.daldetra.apcore.models.TrailDifficulty
import net.daldetra.apcore.models.UserItemStatus
import net.daldetra.apcore.sync.usersync.UserItem
import org.json.JSONObject
import app.download.TaskListener

class TrailRatingSyncTask(doneSignal: CountDownLatch, listener: TaskListener)
    : ItemSyncTask(UserItem.TrailRating, doneSignal, listener) {

    override fun parseItem(realm: Realm, json: Any): StatusHolder? {
        if (json is JSONObject) {
            val id = json.optInt("id")
            val score = json.optInt("score")
            // optString gives an empty string for a missing key. valueOf throws for that, and for
            // any name that is not an exact TrailDifficulty constant, so difficulty becomes null.
            val difficulty = try {
                TrailDifficulty.valueOf(json.optString("difficulty"))
            } catch (e: Exception) {
                null
            }
            // For example, id 12 with score 0 and a valid difficulty still yields an item with
            // only difficulty set. Id 12 with score 0 and no valid difficulty yields null.
            if (id > 0 && (score > 0 || difficulty != null)) {
                val item = TrailScore()
                item.trailId = id
                if (score > 0) {
                    item.score = score
                }
                if (difficulty != null) {
                    item.difficulty = difficulty
                }
                item.status = UserItemStatus.Synced
                return item
            } else {
                return null
            }
        } else {
            return null
        }
    }
}
