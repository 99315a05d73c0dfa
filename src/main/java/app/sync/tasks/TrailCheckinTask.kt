/*
 * Turns server trail check-in entries into local activity entries and ensures the trails they
 * reference are stored. processResponse gathers positive trail ids that have no stored Activity2
 * and passes them to addTrailsForIds. parseItem builds one synced entry per JSON object, copying
 * duration, miles and notes as strings, and throws when the trail is not stored.
 */
package app.sync.tasks

import app.download.TaskListener
import app.model.Activity2
import app.model.ActivityEntry
import app.model.UserItemStatusOwner
import io.realm.Realm
import java.util.Date
import java.util.concurrent.CountDownLatch
import net.daldetra.apcore.models.UserItemStatus
import net.daldetra.apcore.sync.usersync.UserItem
import org.json.JSONArray
import org.json.JSONObject

class TrailCheckinTask(doneSignal: CountDownLatch, listener: TaskListener) : SyncTask(UserItem.TrailCheckIn, doneSignal, listener) {

    override fun parseItem(realm: Realm, json: Any): UserItemStatusOwner? {
        if (json is JSONObject) {
            // getInt throws when trailId is absent or not numeric. processResponse instead uses
            // optInt and skips such entries.
            val trailId = json.getInt("trailId")
            val trail = realm.where(Activity2::class.java).equalTo("id", trailId).findFirst()
                ?: throw Exception("Couldn't find related item of type $itemType for id $trailId")
            // Absent or empty optional fields become null instead of empty strings.
            val duration = json.optString("duration").takeIf { it.isNotEmpty() }
            val miles = json.optString("miles").takeIf { it.isNotEmpty() }
            val notes = json.optString("notes").takeIf { it.isNotEmpty() }
            // The date is in seconds since the epoch and is multiplied by 1000 below for Date.
            val date = json.getLong("date")

            return ActivityEntry().apply {
                this.trailValue = trail
                this.durationValue = duration
                this.milesValue = miles
                this.notesValue = notes
                this.date = Date(date * 1000)
                this.status = UserItemStatus.Synced
            }
        }
        return null
    }

    override fun processResponse(realm: Realm, response: JSONArray) {
        val newItemIds = ArrayList<Int>()
        for (i in 0.until(response.length())) {
            when (val json = response.get(i)) {
                is JSONObject -> {
                    val trailId = json.optInt("trailId")
                    // A trailId of 0 means it was absent or invalid, so it is not queued. Trails
                    // already stored are not fetched again.
                    if (trailId > 0 && realm.where(Activity2::class.java).equalTo("id", trailId).findFirst() == null) {
                        newItemIds.add(trailId)
                    }
                }
            }
        }
        addTrailsForIds(realm, newItemIds)
    }
}
