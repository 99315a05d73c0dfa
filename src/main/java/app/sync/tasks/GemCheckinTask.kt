/*
 * Turns server gem check-in entries into local records and makes sure every gem they reference is
 * stored locally. processResponse scans the raw array for positive gem ids that have no stored Gem
 * and passes them to addGemsForIds. parseItem builds one synced record per JSON object and throws
 * when its gem is absent, so the gem must already be stored when parseItem runs.
 */
package app.sync.tasks

import app.download.TaskListener
import app.model.Gem
import app.model.UserItemRecord
import app.model.UserItemStatusOwner
import io.realm.Realm
import java.util.Date
import java.util.concurrent.CountDownLatch
import net.daldetra.apcore.models.UserItemStatus
import net.daldetra.apcore.sync.usersync.UserItem
import org.json.JSONArray
import org.json.JSONObject

class GemCheckinTask(doneSignal: CountDownLatch, listener: TaskListener) : SyncTask(UserItem.GemCheckin, doneSignal, listener) {

    override fun parseItem(realm: Realm, json: Any): UserItemStatusOwner? {
        if (json is JSONObject) {
            val gemId = json.getInt("gemId")
            // A missing gem is raised as an error for this entry rather than skipped.
            val gem = realm.where(Gem::class.java).equalTo("id", gemId).findFirst() ?: throw Exception("Couldn't find related item of type $itemType for id $json")
            // optString yields an empty string for an absent key, and that becomes null so blank
            // notes are not stored.
            val notes = json.optString("notes").takeIf { it.isNotEmpty() }
            val date = json.getLong("date")

            val checkin = UserItemRecord()
            checkin.entity = gem
            checkin.notes = notes
            // The server date is in seconds: 1,600,000,000 becomes 1,600,000,000,000 ms.
            checkin.date = Date(date * 1000)
            checkin.status = UserItemStatus.Synced
            return checkin
        }
        return null
    }

    override fun processResponse(realm: Realm, response: JSONArray) {
        val newItemIds = ArrayList<Int>()
        for (i in 0.until(response.length())) {
            when (val json = response.get(i)) {
                is JSONObject -> {
                    val gemId = json.optInt("gemId")
                    // optInt gives 0 for an absent or non-numeric gemId, and the > 0 check skips
                    // it. Ids already stored are not queued, but the same id appearing twice in
                    // the response is queued twice.
                    if (gemId > 0 && realm.where(Gem::class.java).equalTo("id", gemId).findFirst() == null) {
                        newItemIds.add(gemId)
                    }
                }
            }
        }
        addGemsForIds(realm, newItemIds)
    }
}
