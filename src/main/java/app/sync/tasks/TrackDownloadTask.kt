/*
 * Fetches a track's point data over HTTP and writes the bytes onto the stored track. call looks up
 * the track by internal id, uses its uuidString as the request URL, and saves the response body
 * inside one transaction. On failure it records the exception, cancels any open transaction and
 * marks the track SyncError in a fresh transaction. It then closes the realm, counts down the
 * shared latch and notifies the listener.
 */
package app.sync.tasks

import app.download.TaskListener
import app.download.TaskResult
import logging.Logger
import app.model.ActivityPoint
import java.util.concurrent.CountDownLatch
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.openDataRealm
import net.daldetra.apcore.models.UserItemStatus
import net.daldetra.apcore.sync.usersync.GPSTrackSyncTask
import okhttp3.Request

/**
 * Downloads the data of a track from its stored location and saves it on the track
 */
class TrackDownloadTask(private val itemId: String, doneSignal: CountDownLatch, listener: TaskListener) : GPSTrackSyncTask(doneSignal, listener) {

    override fun call(): TaskResult {
        val context = AppCore
        val realm = AppCore.openDataRealm()
        val result = TaskResult(this)

        try {
            try {
                val query = realm.where(ActivityPoint::class.java)
                    .equalTo("internalId", itemId)
                val track = query.findFirst()
                // If there is no track, or its uuidString is null, the task ends with no exception
                // and the status is left unchanged.
                if (track != null) {
                    val uuid = track.uuidString
                    if (uuid != null) {
                        val request = Request.Builder()
                            .url(uuid)
                            .build()
                        // A missing client throws into the catch below, so it is reported the same
                        // way as a failed download.
                        val httpClient = context.appInfo?.httpClient
                            ?: throw Exception("AppConfig not initialized")
                        val response = httpClient.newCall(request).execute()
                        if (response.isSuccessful) {
                            realm.beginTransaction()
                            // A null body stores null bytes on the track.
                            track.pointsBytes = response.body?.bytes()
                            realm.commitTransaction()
                        } else {
                            throw Exception("Error downloading data ${response.code}")
                        }
                    }
                }
            } catch (e: Exception) {
                onError(e)
                result.exception = e
                // The open transaction is rolled back here because the finally block begins a new
                // one, and Realm does not allow nested transactions.
                if (realm.isInTransaction) {
                    realm.cancelTransaction()
                }
                Logger.e(e, "Error downloading track $itemId")
            }
        } finally {
            // The status is written in its own transaction so it persists even though the
            // download's transaction was cancelled. A failure here is only logged.
            if (result.exception != null) {
                try {
                    realm.beginTransaction()
                    val track = realm.where(ActivityPoint::class.java).equalTo("internalId", itemId).findFirst()
                    if (track != null) {
                        track.status = UserItemStatus.SyncError
                    }
                    realm.commitTransaction()
                } catch (e: Exception) {
                    Logger.e(e, "Error setting track status")
                }

            }
            realm.close()
        }
        // The latch is counted down only after the realm is closed, so a thread waiting on it sees
        // completion after cleanup.
        doneSignal.countDown()
        listener.onTaskComplete(this, result.exception)
        return result
    }
}
