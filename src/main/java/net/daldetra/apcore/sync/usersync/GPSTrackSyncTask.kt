/*
 * Syncs GPS track log entries. Downloaded JSON objects become LogEntry records marked as synced,
 * locally New entries are uploaded first, and once items are stored a track download runs for
 * every stored LogEntry. Both the upload and the download step give one task per entry to a single
 * shared executor. Each then blocks the calling thread on a latch sized to the entry count until
 * the tasks have counted it down.
 */
package net.daldetra.apcore.sync.usersync

import io.realm.Realm
import app.model.StatusHolder
import app.model.LogEntry
import net.daldetra.apcore.models.UserItemStatus
import org.json.JSONObject
import app.sync.useritems.GpsTrackUploadTask
import app.sync.useritems.ItemSyncTask
import app.sync.useritems.TrackDownloadTask
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import app.download.BaseTask
import app.download.TaskListener

open class GPSTrackSyncTask(doneSignal: CountDownLatch, listener: TaskListener) : ItemSyncTask(UserItem.GPSTrack, doneSignal, listener) {

    /**
     * Only JSONObject input yields an item, and anything else returns null. The entry is marked
     * Synced so that onPrepareUpload, which only picks up New entries, does not upload it again.
     */
    override fun parseItem(realm: Realm, json: Any): StatusHolder? {
        if (json is JSONObject) {
            val item= LogEntry(json)
            item.status=UserItemStatus.Synced
            return item
        }
        return null
    }

    override fun onPrepareUpload(realm: Realm) {
        val localItems=queryByStatus(realm,UserItemStatus.New.value)
        if (localItems.size>0) {
            // The latch has one count per New entry. For example, three entries give a latch of 3,
            // so await below returns only after all three upload tasks count it down.
            val doneSignal=CountDownLatch(localItems.size)
            val tasks= ArrayList<GpsTrackUploadTask>()
            for (item in localItems) {
                // The cast throws ClassCastException if the status query returns anything other
                // than a LogEntry.
                item as LogEntry
                val task=GpsTrackUploadTask(item.uuid,doneSignal,object : TaskListener {
                    override fun onTaskStart(task: BaseTask) {}
                    override fun onTaskProgress(progress: Float, task: BaseTask) {}
                    override fun onTaskComplete(task: BaseTask, error: Exception?) {}
                    override fun isCancelled(): Boolean {return false}
                })
                executor.submit(task)
                tasks.add(task)
            }
            // This blocks the sync thread while the uploads run one after another on the
            // single-threaded executor.
            doneSignal.await()
            //throw error if a task failed
            for (task in tasks) {
                // Errors are checked only after every upload has finished. The first failed task
                // in submission order aborts the upload step with its exception.
                task.error?.let { throw it }
            }
        }
    }

    override fun onItemsStored(realm: Realm) {
        // Every stored LogEntry gets a download task, not just the entries that were New.
        val localItems=realm.where(LogEntry::class.java).findAll()
        if (localItems.size>0) {
            val doneSignal = CountDownLatch(localItems.size)
            val tasks = ArrayList<TrackDownloadTask>(localItems.size)
            for (item in localItems) {
                tasks.add(TrackDownloadTask(item.uuid, doneSignal, object : TaskListener {
                    override fun onTaskStart(task: BaseTask) {}
                    override fun onTaskProgress(progress: Float, task: BaseTask) {}
                    override fun onTaskComplete(task: BaseTask, error: Exception?) {}
                    override fun isCancelled(): Boolean {return false}
                }))
            }

            for (task in tasks) {
                executor.submit(task)
            }

            doneSignal.await()
        }
    }

    companion object {
        /**
         * The executor is shared by all instances and created on first use. Because it has a
         * single thread, track uploads and downloads never run in parallel.
         */
        val executor: ExecutorService by lazy {Executors.newSingleThreadExecutor()}
    }
}
