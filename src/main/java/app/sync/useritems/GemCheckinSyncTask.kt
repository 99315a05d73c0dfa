/*
 * Builds a GemLog for each gem check-in in the server's JSON array. storeResponse collects gemId
 * values that have no local Gem and passes them to fetchGemsForIds, while parseItem throws when a
 * check-in's Gem is absent.
 */
package app.sync.useritems

import app.model.Gem
import app.model.GemLog
import app.model.StatusHolder
import io.realm.Realm
import io.realm.kotlin.where
import java.util.Date
import java.util.concurrent.CountDownLatch
import net.daldetra.apcore.models.UserItemStatus
import net.daldetra.apcore.sync.usersync.UserItem
import org.json.JSONArray
import org.json.JSONObject
import app.download.TaskListener

class GemCheckinSyncTask(doneSignal: CountDownLatch, listener: TaskListener)
    : ItemSyncTask(UserItem.GemCheckin, doneSignal, listener) {
    override fun parseItem(realm: Realm, json: Any): StatusHolder? {
        if (json is JSONObject) {
            // getInt here, and getLong below, throw when "gemId" or "date" is missing, so such
            // entries fail instead of returning null.
            val gemId = json.getInt("gemId")
            val gem = realm.where<Gem>().equalTo("id", gemId).findFirst()
                ?: throw Exception("Couldn't find related item of type $itemType for id $json")

            val notes = json.optString("notes")
            val date = json.getLong("date")

            val item = GemLog()
            item.gem = gem
            // A missing "notes" comes back from optString as an empty string, and ifEmpty stores
            // it as null.
            item.notes = notes.ifEmpty { null }
            // For example, 1600000000 seconds becomes 1600000000000 milliseconds.
            item.date = Date(date * 1000) // Seconds to millis
            item.status = UserItemStatus.Synced
            return item
        } else {
            return null
        }
    }

    override fun storeResponse(realm: Realm, response: JSONArray) {
        val neededIds = mutableListOf<Int>()

        // Gather the ids we're missing from the db
        for (i in 0 until response.length()) {
            val json = response.get(i)
            if (json is JSONObject) {
                val gemId = json.optInt("gemId")
                // optInt returns 0 for a missing gemId, so such entries are skipped. Ids are not
                // deduplicated.
                if (gemId > 0) {
                    val gem = realm.where<Gem>().equalTo("id", gemId).findFirst()
                    if (gem == null) {
                        neededIds.add(gemId)
                    }
                }
            }
        }

        fetchGemsForIds(realm, neededIds)
    }
}
