package app.sync.useritems

import app.model.Ride
import app.model.StatusHolder
import app.model.TrailLink
import io.realm.Realm
import io.realm.kotlin.where
import java.util.concurrent.CountDownLatch
import net.daldetra.apcore.models.UserItemStatus
import net.daldetra.apcore.sync.usersync.UserItem
import org.json.JSONArray
import org.greenrobot.eventbus.EventBus
import app.download.TaskListener
import logging.Logger

class TrailTodoSyncTask(doneSignal: CountDownLatch, listener: TaskListener)
    : ItemSyncTask(UserItem.TrailTodo, doneSignal, listener) {

    override fun onPrepare(realm: Realm) {
        val previousIds = realm.where<TrailLink>()
            .equalTo("rawStatus", UserItemStatus.PendingDelete.value)
            .findAll()

        // Links with no trail map to 0 and are dropped, so only nonzero trail ids are added.
        val prevList = previousIds.map { it.trail?.id ?: 0 }.filter { it != 0 }
        itemIds.addAll(prevList)
    }

    override fun parseItem(realm: Realm, json: Any): StatusHolder? {
        if (json is Int) {
            val trail = realm.where<Ride>().equalTo("id", json).findFirst()
                ?: throw Exception("Couldn't find related item of type $itemType for id $json")

            val item = TrailLink()
            item.trail = trail
            item.status = UserItemStatus.Synced
            return item
        } else {
            return null
        }
    }

    override fun onSyncComplete(realm: Realm) {
        // Check to see whether the current todo list has the same entries as the previous
        val newIds = realm.where<TrailLink>()
            .equalTo("rawStatus", UserItemStatus.PendingDelete.value)
            .findAll()

        val newList = newIds.map { it.trail?.id ?: 0 }.filter { it != 0 }
        val oldSet = itemIds.toSet()
        val newSet = newList.toSet()

        // For example, going from {3, 7} to {3, 7, 9} posts the event. Going from {3, 7, 9} to
        // {3}, or from {3, 7} to {4, 8}, does not, because the new set is not larger.
        if (oldSet != newSet && oldSet.size < newSet.size) {
            Logger.debug("Todo diff $oldSet, $newSet")
            EventBus.getDefault().post(TodoDiffEvent())
        }
    }

    override fun storeResponse(realm: Realm, response: JSONArray) {
        val neededIds = mutableListOf<Int>()

        for (i in 0 until response.length()) {
            val json = response.get(i)
            // Non-Int entries are skipped, and a missing id may be collected more than once.
            if (json is Int) {
                val ride = realm.where<Ride>().equalTo("id", json).findFirst()
                if (ride == null) {
                    neededIds.add(json)
                }
            }
        }

        fetchTrailsForIds(realm, neededIds)
    }
}
