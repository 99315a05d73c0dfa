/*
 * Turns each gem rating object in the server's JSON array into a ScoreEntry that holds the gem id
 * and score, without looking up the Gem itself.
 */
package app.sync.useritems

import app.model.ScoreEntry
import app.model.StatusHolder
import io.realm.Realm
import java.util.concurrent.CountDownLatch
import net.daldetra.apcore.models.UserItemStatus
import net.daldetra.apcore.sync.usersync.UserItem
import org.json.JSONObject
import app.download.TaskListener

class GemRatingSyncTask(doneSignal: CountDownLatch, listener: TaskListener)
    : ItemSyncTask(UserItem.GemRating, doneSignal, listener) {
    override fun parseItem(realm: Realm, json: Any): StatusHolder? {
        if (json is JSONObject) {
            val id = json.optInt("id")
            val score = json.optInt("score")
            // optInt yields 0 for missing or non-numeric keys, so an entry that lacks an id or a
            // score, or has either at 0 or below, returns null.
            if (id > 0 && score > 0) {
                val item = ScoreEntry()
                item.score = score
                item.gemId = id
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
