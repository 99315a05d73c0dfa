/*
 * Uploads one locally recorded GPS track and replaces it with the server's copy. call() finds the
 * ActivityPoint by internalId, posts its JSON representation as string parameters, then parses the
 * first returned object flagged added, inserts it and deletes the local track in one transaction.
 * Any failure marks the track SyncError before the realm is closed, and the latch and listener are
 * signalled afterwards.
 */
package app.sync.tasks

import app.download.TaskListener
import app.download.TaskResult
import logging.Logger
import app.model.ActivityPoint
import io.realm.RealmObject
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.AppConfig
import net.daldetra.apcore.openDataRealm
import net.daldetra.apcore.models.UserItemStatus
import net.daldetra.apcore.sync.usersync.GPSTrackSyncTask
import net.daldetra.aputils.api.ApiMethod
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.CountDownLatch

class GpsTrackUploadTask(private val itemId: String, doneSignal: CountDownLatch, listener: TaskListener)
    : GPSTrackSyncTask(doneSignal, listener) {

    override fun call(): TaskResult {
        val context = AppCore
        //Create the realm object
        val realm = AppCore.openDataRealm()
        val result = TaskResult(this)

        try {
            val track = realm.where(ActivityPoint::class.java).equalTo("internalId", itemId).findFirst()
            if (track != null) {
                val client = context.appInfo
                val params = linkedMapOf<String, String>()
                val repres = track.representation() as JSONObject
                for (key in repres.keys()) {
                    params[key] = repres.getString(key)
                }

                val returnData = client!!.request(itemType.syncEndpoint, ApiMethod.Post, params, AppConfig.user)

                //Process the response
                val str = returnData.body()?.string()

                try {
                    val returnedItems = JSONArray(str)

                    // Non-object entries count as not added. An empty array gives the range 0..-1,
                    // so there is no match and the exception below is thrown.
                    val matchingTrack = (0..returnedItems.length() - 1)
                            .map { returnedItems.get(it) as? JSONObject }
                            .firstOrNull { it?.optBoolean("added") ?: false }

                    if (matchingTrack != null) {
                        val item = parseItem(realm, matchingTrack) as RealmObject
                        // Both changes share one transaction, so a failure between them is undone
                        // by the outer catch's cancel.
                        realm.beginTransaction()
                        realm.insert(item)
                        //delete it
                        track.deleteFromRealm()
                        realm.commitTransaction()
                    } else {
                        throw Exception("Didn't find track that was uploaded in response")
                    }
                } catch (e: Exception) {
                    // Every response error, including the not-found exception above, goes with the
                    // raw body through parseException.
                    throw client.parseException(str, e)
                }

            } else {
                throw Exception("Couldn't find track with id $itemId")
            }
        } catch (ex: Exception) {
            reportError(ex)
            result.exception = ex
            // Closing the failed transaction lets the finally block open its own transaction for
            // the status update.
            if (realm.isInTransaction) realm.cancelTransaction()
            Logger.e(ex, "Error uploading track $itemId")
        } finally {
            if (result.exception != null) {
                try {
                    realm.beginTransaction()
                    // If the track is gone, the status write is skipped and an empty transaction
                    // commits.
                    val track = realm.where(ActivityPoint::class.java).equalTo("internalId", itemId).findFirst()

                    track?.status = UserItemStatus.SyncError
                    realm.commitTransaction()
                } catch (ex: Exception) {
                    Logger.e(ex, "Error setting track status")
                }
            }
            realm.close()
        }
        // Runs after the realm is closed, on both the success and the error path.
        doneSignal.countDown()
        listener.onTaskComplete(this, result.exception)
        return result
    }

}
