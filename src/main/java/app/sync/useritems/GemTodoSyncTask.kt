/*
 * Syncs the gem to-do list, which the server sends as a JSON array of bare gem ids. storeResponse
 * collects ids with no local Gem for fetchGemsForIds, and parseItem wraps each id's Gem in a
 * GemIdEntry, throwing when the Gem is absent.
 */
package app.sync.useritems

import app.model.Gem
import app.model.GemIdEntry
import app.model.StatusHolder
import io.realm.Realm
import io.realm.kotlin.where
import java.util.concurrent.CountDownLatch
import net.daldetra.apcore.models.UserItemStatus
import net.daldetra.apcore.sync.usersync.UserItem
import org.json.JSONArray
import app.download.TaskListener

class GemTodoSyncTask(doneSignal: CountDownLatch, listener: TaskListener)
    : ItemSyncTask(UserItem.GemTodo, doneSignal, listener) {
    override fun parseItem(realm: Realm, json: Any): StatusHolder? {
        // Only entries decoded as Int are treated as ids. Any other value, including an object or
        // a Long, yields null.
        if (json is Int) {
            val gem = realm.where<Gem>().equalTo("id", json).findFirst()
                ?: throw Exception("Couldn't find related item of type $itemType for id $json")

            val item = GemIdEntry()
            item.gem = gem
            item.status = UserItemStatus.Synced
            return item
        } else {
            return null
        }
    }

    override fun storeResponse(realm: Realm, response: JSONArray) {
        val ids = mutableListOf<Int>()

        // Gather the ids we're missing from the db
        for (i in 0 until response.length()) {
            val json = response.get(i)
            // The same Int-only rule as parseItem applies here, and the same missing id can be
            // collected more than once.
            if (json is Int) {
                val match = realm.where<Gem>().equalTo("id", json).findFirst()
                if (match == null) {
                    ids.add(json)
                }
            }
        }

        fetchGemsForIds(realm, ids)
    }
}
