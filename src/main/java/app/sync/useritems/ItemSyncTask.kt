package app.sync.useritems

import app.model.Entry
import app.model.GemIdEntry
import app.model.GemLog
import app.model.LogEntry
import app.model.PackageFactory
import app.model.packageRef
import app.model.PhotoRating
import app.model.ScoreEntry
import app.model.StatusHolder
import app.model.TrailLink
import app.model.TrailReport
import app.model.TrailScore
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
import app.download.BaseTask
import app.download.TaskListener
import app.download.TaskResult
import logging.Logger

abstract class ItemSyncTask(val itemType: UserItem, doneSignal: CountDownLatch, listener: TaskListener): BaseTask(doneSignal, listener) {
    val itemIds = mutableListOf<Int>()

    /**
     * Matches the stored rawStatus string. Every UserItem needs a branch here and in
     * deleteSyncErrorItems.
     */
    fun queryByStatus(realm: Realm, status: String): Collection<StatusHolder> {
        return when (itemType) {
            UserItem.TrailTodo -> realm.where(TrailLink::class.java)
            UserItem.GemTodo -> realm.where(GemIdEntry::class.java)
            UserItem.TrailCheckIn -> realm.where(Entry::class.java)
            UserItem.GemCheckin -> realm.where(GemLog::class.java)
            UserItem.GPSTrack -> realm.where(LogEntry::class.java)
            UserItem.TrailConditionReport -> realm.where(TrailReport::class.java)
            UserItem.TrailRating -> realm.where(TrailScore::class.java)
            UserItem.GemRating -> realm.where(ScoreEntry::class.java)
            UserItem.PhotoRating -> realm.where(PhotoRating::class.java)
        }.equalTo("rawStatus", status).findAll()
    }

    fun buildRequestParams(realm: Realm): Map<String, String> {
        val newItems = JSONArray()
        val deletedItems = JSONArray()

        for (item in queryByStatus(realm, UserItemStatus.PendingDelete.value)) {
            deletedItems.put(item.toJson())
        }

        // New tracks are not sent here; they are uploaded individually
        if (itemType != UserItem.GPSTrack) {
            for (item in queryByStatus(realm, UserItemStatus.New.value)) {
                newItems.put(item.toJson())
            }
        }

        val params = mutableMapOf<String, String>()

        itemType.syncCategory?.let {
            params["type"] = it
        }
        if (newItems.length() > 0) {
            params["new"] = newItems.toString()
        }
        // deleted is always sent, as "[]" when empty, while new is omitted when empty; with
        // nothing pending and no syncCategory the params are just deleted=[].
        params["deleted"] = deletedItems.toString()

        return params
    }

    // Deletes every item whose status is not SyncError
    fun deleteSyncErrorItems(realm: Realm) {
        val status = UserItemStatus.SyncError.value
        val results = when (itemType) {
            UserItem.TrailTodo -> realm.where(TrailLink::class.java)
            UserItem.GemTodo -> realm.where(GemIdEntry::class.java)
            UserItem.TrailCheckIn -> realm.where(Entry::class.java)
            UserItem.GemCheckin -> realm.where(GemLog::class.java)
            UserItem.GPSTrack -> realm.where(LogEntry::class.java)
            UserItem.TrailConditionReport -> realm.where(TrailReport::class.java)
            UserItem.TrailRating -> realm.where(TrailScore::class.java)
            UserItem.GemRating -> realm.where(ScoreEntry::class.java)
            UserItem.PhotoRating -> realm.where(PhotoRating::class.java)
        }.notEqualTo("rawStatus", status).findAll()

        // Iterates from the end because the results are live: each deletion drops an item from
        // results, which would shift later indices on a forward pass.
        for (i in results.size - 1 downTo 0) {
            val item = results[i]
            if (item is RealmObject) {
                item.deleteFromRealm()
            }
        }
    }

    fun resetSyncErrorItems(realm: Realm) {
        val items = queryByStatus(realm, UserItemStatus.SyncError.value)
        if (items.size > 0) {
            realm.beginTransaction()
            for (item in items) {
                item.status = UserItemStatus.New
            }
            realm.commitTransaction()
        }
    }

    // Called right after sync error items are reset to new
    open fun onPrepare(realm: Realm) {}

    // Called before the request parameters are built
    open fun onPrepareUpload(realm: Realm) {}

    open fun parseItem(realm: Realm, json: Any): StatusHolder? = null

    // Called after the parsed items are committed
    open fun onItemsStored(realm: Realm) {}

    // Called after save transaction completed
    open fun onSyncComplete(realm: Realm) {}

    // Called with the parsed response before any items are stored
    open fun storeResponse(realm: Realm, response: JSONArray) {}

    fun fetchGemsForIds(realm: Realm, ids: List<Int>) {
        if (ids.size > 0) {
            // Failures are only logged and do not set the sync result.
            try {
                val gems = AppCore.appInfo!!.fetchGems(ids)

                realm.beginTransaction()

                for (gem in gems) {
                    gem.packages.add(PackageFactory.createUserPackage().packageRef())
                    realm.insertOrUpdate(gem)
                }

                realm.commitTransaction()
            } catch (e: Exception) {
                Logger.e(e, "Error getting gems for ids $ids")
                if (realm.isInTransaction) {
                    realm.cancelTransaction()
                }
            }
        }
    }

    fun fetchTrailsForIds(realm: Realm, ids: List<Int>) {
        if (ids.size > 0) {
            // As with gems, failures are only logged.
            try {
                val trails = AppCore.appInfo!!.fetchTrails(ids)

                realm.beginTransaction()
                for (trail in trails) {
                    trail.packages.add(PackageFactory.createUserPackage().packageRef())
                    realm.insertOrUpdate(trail)
                }
                realm.commitTransaction()
            } catch (e: Exception) {
                Logger.e(e, "Error getting trails for ids $ids")
                if (realm.isInTransaction) {
                    realm.cancelTransaction()
                }
            }
        }
    }

    override fun call(): TaskResult {
        val realm = AppCore.openDataRealm()
        val result = TaskResult(this)

        var numAdded: Int

        try {
            numAdded = sync(realm, result)
        } finally {
            realm.close()
            doneSignal.countDown()
            listener.onTaskComplete(this, result.error)
        }

        Logger.d("Completed sync op for item $itemType" + ", numAdded = $numAdded, error=" + result.error)

        return result
    }

    private fun sync(realm: Realm, result: TaskResult): Int {
        var numAdded = 0

        try {
            setProgress(0f)

            // SyncError items become New again first, so this run treats them as new. This opens
            // its own transaction, so it must run before the one begun below.
            resetSyncErrorItems(realm)
            onPrepare(realm)
            onPrepareUpload(realm)

            val params = buildRequestParams(realm)

            val apiClient = AppCore.appInfo!!

            val user = AppConfig.user ?: throw Exception("User not logged in")
            val response =
                apiClient.callSync(itemType.syncMethod, ApiMethod.Post, params, user).body

            val json = response?.string()

            // Progress is 0.5 once the response arrives and reaches 1 only on success.
            setProgress(0.5f)

            try {
                var array: JSONArray? = null

                // Condition report responses are not parsed
                if (itemType != UserItem.TrailConditionReport) {
                    array = JSONArray(json)
                    storeResponse(realm, array)
                }

                // Condition reports leave array null, so this transaction only clears local items
                // and stores nothing.
                realm.beginTransaction()

                // Runs inside the open transaction and removes every local item except SyncError
                // ones, including those just sent as New or PendingDelete, so the parsed response
                // becomes the local list.
                deleteSyncErrorItems(realm)

                if (array != null) {
                    for (i in 0 until array.length()) {
                        val obj = array.get(i)
                        val item = parseItem(realm, obj)
                        // Items that parseItem does not return as a RealmObject, including the
                        // default null, are skipped and not counted.
                        if (item is RealmObject) {
                            realm.insert(item)
                            numAdded++
                        }
                    }
                }

                realm.commitTransaction()

                onItemsStored(realm)

                onSyncComplete(realm)
            } catch (e: Exception) {
                // Any failure while parsing or storing, including from storeResponse and the
                // hooks, is wrapped with the raw response body.
                throw apiClient.createApiError(json, e)
            }

            setProgress(1f)
        } catch (e: Exception) {
            result.error = e
            error = e
            // The transaction is cancelled so call() can close the realm.
            if (realm.isInTransaction) {
                realm.cancelTransaction()
            }
        }

        return numAdded
    }
}
