/*
 * Maps server gem rating entries to synced scored items keyed by gem id, without checking that the
 * gem is stored.
 */
package app.sync.tasks

import app.download.TaskListener
import app.model.ScoredUserItem
import app.model.UserItemStatusOwner
import io.realm.Realm
import java.util.concurrent.CountDownLatch
import net.daldetra.apcore.models.UserItemStatus
import net.daldetra.apcore.sync.usersync.UserItem
import org.json.JSONObject

class GemRatingTask(doneSignal: CountDownLatch, listener: TaskListener) : SyncTask(UserItem.GemRating, doneSignal, listener) {

    override fun parseItem(realm: Realm, json: Any): UserItemStatusOwner? {
        if (json is JSONObject) {
            val id = json.optInt("id")
            val score = json.optInt("score")
            // optInt defaults to 0, so an entry with no id or no score, or with a value of zero or
            // below, returns null.
            if (id > 0 && score > 0) {
                return ScoredUserItem().apply {
                    this.score = score
                    itemId = id
                    status = UserItemStatus.Synced
                }
            }
        }
        return null
    }
}
