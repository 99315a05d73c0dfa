/*
 * Reads the server's gem to-do list, whose entries are bare integer gem ids rather than objects.
 * processResponse queues the ids that have no stored Gem and passes them to addGemsForIds.
 * parseItem links each id to its stored gem and throws if the gem is missing, so it relies on
 * those gems being present.
 */
package app.sync.tasks

import app.download.TaskListener
import app.model.Gem
import app.model.NotedUserItem
import app.model.UserItemStatusOwner
import io.realm.Realm
import java.util.concurrent.CountDownLatch
import net.daldetra.apcore.models.UserItemStatus
import net.daldetra.apcore.sync.usersync.UserItem
import org.json.JSONArray

class GemTodoTask(doneSignal: CountDownLatch, listener: TaskListener): SyncTask(UserItem.GemTodo, doneSignal, listener) {

    override fun parseItem(realm: Realm, json: Any): UserItemStatusOwner? {
        // Any entry that is not an Int returns null.
        if (json is Int) {
            val gem = realm.where(Gem::class.java).equalTo("id", json).findFirst() ?: throw Exception("Couldn't find related item of type $itemType for id $json")
            return NotedUserItem().apply {
                entity = gem
                status = UserItemStatus.Synced
            }
        }
        return null
    }

    override fun processResponse(realm: Realm, response: JSONArray) {
        val newItemIds = ArrayList<Int>()
        for (i in 0.until(response.length())) {
            when (val json = response.get(i)) {
                is Int -> {
                    // This task has no positive-id check, unlike the object-based tasks, so any
                    // Int that is not stored is queued, including 0.
                    if (realm.where(Gem::class.java).equalTo("id", json).findFirst() == null) {
                        newItemIds.add(json)
                    }
                }
            }
        }
        addGemsForIds(realm, newItemIds)
    }
}
