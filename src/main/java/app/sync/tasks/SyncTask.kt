/*
 * Defines the shared upload-and-refresh cycle for one kind of user item, kept in Realm and synced
 * with a server endpoint. call() first turns earlier sync errors back into New items and runs the
 * subclass hooks. It then posts the pending-delete and new items as JSON and parses the server's
 * JSON array reply. In one transaction it removes the local objects and inserts the ones that
 * parseItem builds from the reply. Subclasses only override the open hooks; the order of those
 * hooks and the single transaction are fixed here.
 */
package app.sync.tasks

import app.download.BaseTask
import app.download.TaskListener
import app.download.TaskResult
import logging.Logger
import app.model.GemLog
import app.model.ScoreEntry
import app.model.GemIdEntry
import app.model.PhotoRating
import app.model.Track
import app.model.Entry
import app.model.TrailConditionReport
import app.model.TrailScore
import app.model.TrailLink
import app.model.UserItemStatusOwner
import app.model.UserPackageFactory
import app.model.packageRef

import io.realm.Realm
import io.realm.RealmObject

import java.util.concurrent.CountDownLatch

import net.daldetra.apcore.AppCore
import net.daldetra.apcore.AppConfig
import net.daldetra.apcore.openDataRealm
import net.daldetra.apcore.models.UserItemStatus
import net.daldetra.apcore.sync.usersync.UserItem
import net.daldetra.aputils.api.ApiMethod

import org.json.JSONArray
import org.json.JSONException

/**
 * Runs once per task. It always counts down doneSignal and notifies the listener, whether the sync
 * succeeds or fails.
 */
@Suppress("CanBeParameter")
abstract class SyncTask(
        val itemType: UserItem,
        doneSignal: CountDownLatch,
        listener: TaskListener) : BaseTask(doneSignal, listener) {

    val addedIds = mutableListOf<Int>()

    /**
     * The when has no else branch, so every UserItem value must map to a model class here; each
     * class is filtered on its stored rawStatus string.
     */
    fun queryByStatus (realm:Realm, status:String): Collection<UserItemStatusOwner> {
        return when (itemType) {
            UserItem.TrailTodo -> realm.where(TrailLink::class.java).equalTo("rawStatus", status).findAll()
            UserItem.GemTodo -> realm.where(GemIdEntry::class.java).equalTo("rawStatus", status).findAll()
            UserItem.TrailCheckIn -> realm.where(Entry::class.java).equalTo("rawStatus", status).findAll()
            UserItem.GemCheckin -> realm.where(GemLog::class.java).equalTo("rawStatus", status).findAll()
            UserItem.GPSTrack -> realm.where(Track::class.java).equalTo("rawStatus", status).findAll()
            UserItem.TrailConditionReport -> realm.where(TrailConditionReport::class.java).equalTo("rawStatus", status).findAll()
            UserItem.TrailRating -> realm.where(TrailScore::class.java).equalTo("rawStatus", status).findAll()
            UserItem.GemRating -> realm.where(ScoreEntry::class.java).equalTo("rawStatus", status).findAll()
            UserItem.PhotoRating -> realm.where(PhotoRating::class.java).equalTo("rawStatus", status).findAll()
        }
    }

    /**
     * Example: two PendingDelete items and no New items give {"type": syncTable (only when it is
     * non-null), "deleted": "[{…},{…}]"}. "new" is left out when nothing is new, but "deleted" is
     * always sent, as "[]" when empty.
     */
    @Throws(JSONException::class)
    fun buildRequestParams(realm: Realm): Map<String, String> {
        // Get deleted and new items
        val newArray = JSONArray()
        val deletedArray = JSONArray()

        for (item in queryByStatus(realm, UserItemStatus.PendingDelete.value))
            deletedArray.put(item.toJson())

        // GPS tracks never upload new items through this request; only their deletions are sent.
        if (itemType != UserItem.GPSTrack) {
            for (item in queryByStatus(realm, UserItemStatus.New.value))
                newArray.put(item.toJson())
        }

        val requestParams = mutableMapOf<String, String>()
        itemType.syncTable?.let {
            requestParams.put("type", it)
        }
        if (newArray.length() > 0) {
            val newValues = newArray.toString()
            requestParams.put("new", newValues)
        }
        val deletedValues = deletedArray.toString()
        requestParams.put("deleted", deletedValues)

        return requestParams
    }

    /**
     * Deletes every stored object of this type whose rawStatus is not SyncError; call() runs it
     * inside its open transaction. Results that are not RealmObjects are skipped by the safe cast.
     */
    fun deleteSyncErrorItems(realm: Realm) {
        // Select items by comparing their raw status with the sync error status
        val syncErrorStatus = UserItemStatus.SyncError.value
        val syncErrorItems = when (itemType) {
            UserItem.TrailTodo -> realm.where(TrailLink::class.java).notEqualTo("rawStatus", syncErrorStatus).findAll()
            UserItem.GemTodo -> realm.where(GemIdEntry::class.java).notEqualTo("rawStatus", syncErrorStatus).findAll()
            UserItem.TrailCheckIn -> realm.where(Entry::class.java).notEqualTo("rawStatus", syncErrorStatus).findAll()
            UserItem.GemCheckin -> realm.where(GemLog::class.java).notEqualTo("rawStatus", syncErrorStatus).findAll()
            UserItem.GPSTrack -> realm.where(Track::class.java).notEqualTo("rawStatus", syncErrorStatus).findAll()
            UserItem.TrailConditionReport -> realm.where(TrailConditionReport::class.java).notEqualTo("rawStatus", syncErrorStatus).findAll()
            UserItem.TrailRating -> realm.where(TrailScore::class.java).notEqualTo("rawStatus", syncErrorStatus).findAll()
            UserItem.GemRating -> realm.where(ScoreEntry::class.java).notEqualTo("rawStatus", syncErrorStatus).findAll()
            UserItem.PhotoRating -> realm.where(PhotoRating::class.java).notEqualTo("rawStatus", syncErrorStatus).findAll()
        }

        // Delete from the end so the live results keep their indexes
        for (item in syncErrorItems.size - 1 downTo 0) {
            (syncErrorItems[item] as? RealmObject)?.deleteFromRealm()
        }
    }

    /**
     * Hook that runs after resetSyncErrors and before onPrepare, outside any transaction.
     */
    open fun onPreSync(realm: Realm) {

    }

    /**
     * Objects set to New here are picked up again by buildRequestParams in the same run. A
     * transaction is opened only when there is at least one item to change.
     */
    fun resetSyncErrors(realm: Realm) {
        //  reset any objects that have a status of Error
        val errorItems = queryByStatus(realm, UserItemStatus.SyncError.value)

        if (errorItems.size > 0) {
            realm.beginTransaction()
            for(item in errorItems)
                item.status = UserItemStatus.New
            realm.commitTransaction()
        }
    }

    /**
     * Returns at once for an empty list, so no request is made. Any failure, including a missing
     * AppCore.appInfo, is logged and rolled back rather than passed on, so call() does not see it.
     */
    fun addTrailsForIds(realm: Realm, ids: List<Int>) {
        if (!ids.any())
            return
        val client = AppCore.appInfo
        try {
            val trailList = client!!.trails(ids)
            realm.beginTransaction()
            for (trail in trailList) {
                // Add an empty data package to the comment list
                trail.comments.add(UserPackageFactory.createEmptyPackage().packageRef())

                realm.insertOrUpdate(trail)
            }
            realm.commitTransaction()
        } catch (e: Exception) {
            // Log the error and roll back any open transaction
            Logger.error(e, "Error getting trails for ids $ids")
            if (realm.isInTransaction)
                realm.cancelTransaction()
        }
    }

    /**
     * Works like addTrailsForIds, but for gems, and adds the empty package to the photo list.
     */
    fun addGemsForIds(realm: Realm, ids: List<Int>) {
        if (!ids.any())
            return
        val client = AppCore.appInfo
        try {
            val gemList = client!!.gems(ids)
            realm.beginTransaction()
            for (gem in gemList) {
                // Add an empty data package to the photo list
                gem.photos.add(UserPackageFactory.createEmptyPackage().packageRef())

                realm.insertOrUpdate(gem)
            }
            realm.commitTransaction()
        } catch (e: Exception) {
            // Log the error and roll back any open transaction
            Logger.error(e, "Error getting gems for ids $ids")
            if (realm.isInTransaction)
                realm.cancelTransaction()
        }
    }

    /**
     * Progress moves 0 → 0.5 after the server replies → 1 on success. Any exception ends in
     * result.exception and setError rather than being thrown.
     */
    override fun call(): TaskResult {

        val app = AppCore
        val realm = AppCore.openDataRealm()

        val result = TaskResult(this)
        var numItems = 0

        try {
            setProgress(0.0f)

            resetSyncErrors(realm)
            onPreSync(realm)

            onPrepare(realm)

            val requestParams = buildRequestParams(realm)

            // Send the post to the server and execute it...
            val client = app.appInfo!!

            // A missing user throws before any request is sent; the outer catch records it.
            val response = client.request(
                    itemType.syncEndpoint,
                    ApiMethod.Post,
                    requestParams,
                    AppConfig.user ?: throw Exception("User not logged in")).execute()

            val responseString = response?.string()
            setProgress(0.5f)

            try {
                var responseArray: JSONArray? = null
                // For condition reports the reply is never parsed, so responseArray stays null and
                // nothing is inserted. The local objects are still deleted below.
                if (itemType != UserItem.TrailConditionReport) {
                    responseArray = JSONArray(responseString)
                    processResponse(realm, responseArray)
                }

                realm.beginTransaction()

                // Deleting and inserting in one transaction means the local set is replaced by the
                // server's list all at once, or not at all.
                deleteSyncErrorItems(realm)

                // Add new items
                numItems = 0
                responseArray?.let {
                    for (x in 0 until it.length()) {
                        // With the default parseItem returning null, nothing is inserted and
                        // numItems stays 0 unless a subclass overrides it.
                        var item = parseItem(realm, it.get(x))
                        if (item is RealmObject) {
                            realm.insert(item)
                            numItems += 1
                        }
                    }
                }
                realm.commitTransaction()

                // These hooks run after the commit, so any failure in them cannot undo the stored
                // data. That failure is still wrapped as an api exception.
                onSyncComplete(realm)
                onAfterCommit(realm)
            } catch (e: Exception) {
                // Turn any failure while handling the response into an api exception
                throw client.createApiException(responseString, e)
            }

            setProgress(1.0f)

        } catch (e: Exception) {
            result.setException(e)
            setError(e)

            // Rolls back a transaction left open by a failure between beginTransaction and
            // commitTransaction.
            if (realm.isInTransaction)
                realm.cancelTransaction()
        } finally {
            // The Realm opened at the start is closed on every path before the waiting processor
            // is released.
            realm.close()

            // release the lock for the processor
            doneSignal.countDown()

            // Notify the caller that the task is complete
            listener.onTaskComplete(this, result.exception)
        }

        // numItems reports only the objects inserted from the reply.
        Logger.info("Completed sync op for item $itemType, numAdded = $numItems, error=${result.exception}")
        return result
    }

    /**
     * Hook that runs just before buildRequestParams, outside a transaction.
     */
    open fun onPrepare(realm: Realm) {

    }
    /**
     * Receives the parsed reply before the delete-and-insert transaction. It is skipped for
     * condition reports.
     */
    @Throws(JSONException::class)
    open fun processResponse(realm: Realm, response: JSONArray)  {
    }
    /**
     * Called for each element of the reply inside the open transaction. Only RealmObject results
     * are inserted.
     */
    @Throws(JSONException::class)
    open fun parseItem(realm: Realm, json: Any): UserItemStatusOwner? {
        return null
    }
    /**
     * Runs after the commit; anything it throws becomes the task's error.
     */
    @Throws(InterruptedException::class)
    open fun onSyncComplete(realm: Realm)  {
    }
    /**
     * Last hook, run right after onSyncComplete.
     */
    open fun onAfterCommit(realm: Realm)  {
    }
}
