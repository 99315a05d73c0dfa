/*
 * Builds an Entry for each trail check-in in the server's JSON array. storeResponse first collects
 * trailId values that have no local Ride and passes them to fetchTrailsForIds, and parseItem
 * throws when a check-in's Ride is still absent.
 */
package app.sync.useritems

import app.model.Entry
import app.model.Ride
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

class TrailCheckInSyncTask(doneSignal: CountDownLatch, listener: TaskListener) :
    ItemSyncTask(UserItem.TrailCheckIn, doneSignal, listener) {
    override fun parseItem(realm: Realm, json: Any): StatusHolder? {
        if (json is JSONObject) {
            // getInt here, and getLong below, throw when "trailId" or "date" is missing, so such
            // entries fail instead of returning null.
            val trailId = json.getInt("trailId")
            val trail = realm.where<Ride>().equalTo("id", trailId).findFirst()
                ?: throw Exception("Couldn't find related item of type $itemType for id $trailId")

            val duration = json.optString("duration")
            val miles = json.optString("miles")
            val notes = json.optString("notes")
            val date = json.getLong("date")

            val item = Entry()
            item.trail = trail
            // A missing duration, miles or notes value comes back from optString as an empty
            // string and is stored as null.
            item.duration = duration.ifEmpty { null }
            item.miles = miles.ifEmpty { null }
            item.notes = notes.ifEmpty { null }
            // For example, 1600000000 seconds becomes 1600000000000 milliseconds.
            item.createdAt = Date(date * 1000) // Seconds to millis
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
                val trailId = json.optInt("trailId")
                // optInt returns 0 for a missing trailId, so entries without one are never looked
                // up. Duplicate ids are not removed.
                if (trailId > 0) {
                    val ride = realm.where<Ride>().equalTo("id", trailId).findFirst()
                    if (ride == null) {
                        neededIds.add(trailId)
                    }
                }
            }
        }

        fetchTrailsForIds(realm, neededIds)
    }
}
