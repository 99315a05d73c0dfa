package app.sync.useritems

import app.model.LogEntry
import io.realm.Realm
import io.realm.kotlin.where
import java.util.concurrent.CountDownLatch
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.models.UserItemStatus
import net.daldetra.apcore.openDataRealm
import net.daldetra.apcore.sync.usersync.GPSTrackSyncTask
import okhttp3.Request
import app.download.TaskListener
import app.download.TaskResult
import logging.Logger

class TrackDownloadTask(private val itemId: String,
                        doneSignal: CountDownLatch, listener: TaskListener
)
    : GPSTrackSyncTask(doneSignal, listener) {
    /**
     * Stores downloaded bytes in the entry's trackData. A missing entry or null location ends
     * without error and leaves the entry untouched.
     */
    override fun call(): TaskResult {
        val realm = AppCore.openDataRealm()
        val result = TaskResult(this)
        try {
            val logEntry = realm.where<LogEntry>().equalTo("uuid", itemId).findFirst()
            if (logEntry != null) {
                val url = logEntry.location
                if (url != null) {
                    val request = Request.Builder()
                        .url(url)
                        .build()
                    // A missing app info or client counts as a failure, so the entry is marked
                    // SyncError below.
                    val response = AppCore.appInfo?.client?.newCall(request)?.execute()
                        ?: throw Exception("AppConfig not initialized")

                    if (!response.isSuccessful) {
                        throw Exception("Error downloading data ${response.message}")
                    }

                    // The write begins only after a successful download, so no transaction stays
                    // open across the network call.
                    realm.beginTransaction()
                    logEntry.points = response.body?.bytes()
                    realm.commitTransaction()
                }
            }
        } catch (e: Exception) {
            error = e
            result.error = e

            // Any open write is cancelled so the status update in finally can begin its own
            // transaction.
            if (realm.isInTransaction) {
                realm.cancelTransaction()
            }

            Logger.error(e, "Error downloading track $itemId")
        } finally {
            if (result.error != null) {
                try {
                    realm.beginTransaction()
                    // The entry is looked up again because the one from the try block is out of
                    // scope here.
                    val logEntry =
                        realm.where<LogEntry>().equalTo("uuid", itemId).findFirst()
                    logEntry?.status = UserItemStatus.SyncError
                    realm.commitTransaction()
                } catch (e: Exception) {
                    Logger.error(e, "Error setting track status")
                }
            }

            realm.close()
        }

        // Runs after the realm is closed, on both success and failure.
        doneSignal.countDown()
        listener.onTaskComplete(this, result.error)
        return result
    }
}
