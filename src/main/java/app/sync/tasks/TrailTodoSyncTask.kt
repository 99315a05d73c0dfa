package app.sync.tasks

import app.download.TaskListener
import org.greenrobot.eventbus.EventBus
import logging.Logger
import app.model.Activity2
import app.model.TrailLink
import app.model.UserItemStatusOwner
import io.realm.Realm
import net.daldetra.apcore.models.UserItemStatus
import net.daldetra.apcore.sync.usersync.UserItem
import org.json.JSONArray
import org.json.JSONException
import java.util.concurrent.CountDownLatch

class TrailTodoSyncTask(doneSignal: CountDownLatch, listener: TaskListener) :
    SyncTask(UserItem.TrailTodo, doneSignal, listener) {

    override fun onPreSync(realm: Realm) {
        // Links whose trail is null map to 0 and are dropped by the filter.
        val trailsToDelete = realm.where(TrailLink::class.java)
            .equalTo("rawStatus", UserItemStatus.PendingDelete.value).findAll()
            .map { it.trail?.id ?: 0 }
            .filter { it != 0 }

        mInitialTrailIds.addAll(trailsToDelete)
    }

    /**
     * Only Int json yields a link. Any other value returns null, and an id with no matching
     * Activity2 throws.
     */
    override fun parseItem(realm: Realm, json: Any): UserItemStatusOwner? {
        if (json is Int) {
            val activity = realm.where(Activity2::class.java).equalTo("id", json).findFirst()
            if (activity != null) {
                val trail = TrailLink()
                trail.assignTrail(activity)
                trail.status = UserItemStatus.Synced
                return trail
            } else {
                throw Exception("Couldn't find related item of type $itemType for id $json")
            }
        }
        return null
    }

    override fun onAfterCommit(realm: Realm) {
        val trailsToDelete = realm.where(TrailLink::class.java)
            .equalTo("rawStatus", UserItemStatus.PendingDelete.value).findAll()
            .map { it.trail?.id ?: 0 }
            .filter { it != 0 }

        val initialIds = mInitialTrailIds.toSet()
        val finalIds = trailsToDelete.toSet()
        // Posts only when more trails are pending deletion than before. For example, initial {3}
        // and final {3, 7} posts, while a shrink from {3, 7} to {3} posts nothing.
        if (initialIds != finalIds && initialIds.size < finalIds.size) {
            Logger.d("Todo diff $initialIds, $finalIds")
            EventBus.getDefault().post(UpdatedEvent())
        }
    }

    @Throws(JSONException::class)
    override fun processResponse(realm: Realm, response: JSONArray) {
        // Only ids whose trail is not stored locally yet
        val ids = (0..response.length() - 1).mapNotNull { response[it] as? Int }
            .filter {
                realm.where(Activity2::class.java).equalTo("id", it).findFirst() == null
            }
        addTrailsForIds(realm, ids)
    }
}
