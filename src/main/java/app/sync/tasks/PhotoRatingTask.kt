/*
 * Maps server photo rating entries to synced rated items, storing the photo id directly without
 * looking anything up.
 */
package app.sync.tasks

import app.download.TaskListener
import app.model.RatedUserItem
import app.model.UserItemStatusOwner
import io.realm.Realm
import java.util.concurrent.CountDownLatch
import net.daldetra.apcore.models.UserItemStatus
import net.daldetra.apcore.sync.usersync.UserItem
import org.json.JSONObject

class PhotoRatingTask(doneSignal: CountDownLatch, listener: TaskListener) : SyncTask(UserItem.PhotoRating, doneSignal, listener) {

    override fun parseItem(realm: Realm, json: Any): UserItemStatusOwner? {
        if (json is JSONObject) {
            val id = json.optInt("id")
            val score = json.optInt("score")
            // Both fields default to 0 through optInt, so {"id":5} with no score returns null.
            if (id > 0 && score > 0) {
                return RatedUserItem().apply {
                    this.score = score
                    this.id = id
                    status = UserItemStatus.Synced
                }
            }
        }
        return null
    }
}
