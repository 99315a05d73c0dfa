/*
 * Runs user item sync as a singleton queue on top of ItemSyncBase. syncUserItems builds one task
 * per requested item type, and all of them share a latch. It then queues a BlockingTask that waits
 * on that latch and hands every collected error to the caller. submitTask keeps at most one active
 * sync per item type, and clearUserItems wipes all local user item tables through the package sync
 * manager's priority write.
 */
package net.daldetra.apcore.sync.usersync

import logging.Logger
import app.model.Entry
import app.model.GemIdEntry
import app.model.GemLog
import app.model.PhotoRating
import app.model.ScoreEntry
import app.model.LogEntry
import app.model.TrailLink
import app.model.TrailReport
import app.model.TrailScore
import app.model.UserItem2
import app.sync.base.ItemSyncBase
import app.sync.useritems.ItemSyncTask
import java.util.Collections
import java.util.concurrent.CountDownLatch
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.AppConfig
import net.daldetra.apcore.openDataRealm
import net.daldetra.apcore.sync.packagesync.PackageSyncManager
import app.download.BlockingTask
import app.download.BaseTask
import app.download.TaskListener

object UserItemSyncManager: ItemSyncBase() {


    /**
     * The method is synchronized so two callers cannot both pass the duplicate check for the same
     * type. A rejected duplicate still counts down its latch; otherwise the BlockingTask waiting
     * on that latch would never finish.
     */
    @Synchronized
    override fun submitTask(task: BaseTask) {
        //dont add duplicate sync tasks
        if(task is ItemSyncTask) {
            for (queuedTask in activeTasks) {
                if (queuedTask is ItemSyncTask && queuedTask.itemType==task.itemType) {
                    task.doneSignal.countDown()
                    return
                }
            }
        }

        super.submitTask(task)
    }

    /**
     * Queue-wide progress is ignored here; per-task progress is reported through the listeners
     * built in syncUserItems.
     */
    override fun onProgressChanged(progress: Float, queueSize: Float) {
    }

    /**
     * Clear all locally stored user item data
     */
    fun clearUserItems(){
        // All deletions run in one transaction. Either every table is cleared, or on error the
        // commit is skipped and the error is logged.
        PackageSyncManager.executePriorityWrite({
            //Get database reference
            val realm = AppCore.openDataRealm()
            try {
                realm.beginTransaction()
                //delete everything
                realm.where(TrailLink::class.java).findAll().deleteAllFromRealm()
                realm.where(GemIdEntry::class.java).findAll().deleteAllFromRealm()
                realm.where(Entry::class.java).findAll().deleteAllFromRealm()
                realm.where(GemLog::class.java).findAll().deleteAllFromRealm()
                realm.where(UserItem2::class.java).findAll().deleteAllFromRealm()
                realm.where(LogEntry::class.java).findAll().deleteAllFromRealm()
                realm.where(TrailReport::class.java).findAll().deleteAllFromRealm()
                realm.where(TrailScore::class.java).findAll().deleteAllFromRealm()
                realm.where(ScoreEntry::class.java).findAll().deleteAllFromRealm()
                realm.where(PhotoRating::class.java).findAll().deleteAllFromRealm()
                realm.commitTransaction()

            } catch (ex:Exception){
                Logger.error(ex,"Error clearing sync items")
            } finally {
                // The Realm is closed in finally so it is released even when deletion fails.
                realm.close()
            }

        },{ex: Exception? ->
            if(ex!=null) Logger.error(ex,"Error clearing sync items")
        })
    }


    /**
     * Add sync tasks for specific items
     * @param syncItems List of items to sync
     * @param callback Callback when all user items are done syncing
     */
    fun syncUserItems(syncItems: List<UserItem>,callback: (List<Exception>) -> Unit){
        // With no logged-in user, the callback fires at once with an empty error list and nothing
        // is queued.
        if(AppConfig.user==null){
            callback(listOf())
            Logger.log("Not syncing because user not logged in")
            return
        }
        // An empty request returns without calling the callback at all.
        if(syncItems.size<=0) return

            // The latch has one count per requested type. For example, three types give a count of
            // 3, and the completion task runs its callback only after all three tasks, or their
            // rejected duplicates, have counted down.
            val syncDone=CountDownLatch(syncItems.size)
            //synced and thread safe list for holding all the exceptions
            val errorCollector=Collections.synchronizedList(ArrayList<Exception>())

            val tasks= ArrayList<ItemSyncTask>(syncItems.size)
            for (syncItem in syncItems) {
                tasks.add(syncItem.createSyncTask(syncDone, object : TaskListener {

                    override fun onTaskStart(task: BaseTask) {
                        onTaskUpdated(task)
                    }

                    override fun onTaskProgress(progress: Float, task: BaseTask) {
                        onTaskProgressChanged(task)
                    }

                    override fun onTaskComplete(task: BaseTask, error: Exception?) {
                        if(error!=null) {
                            // Errors are collected here so the completion callback can report
                            // failures from every item type together.
                            errorCollector.add(error)
                        }
                        onTaskFinished(task)
                    }

                    override fun isCancelled(): Boolean {
                        // Any pending package sync work makes user item tasks report themselves as
                        // cancelled.
                        return PackageSyncManager.getPendingTasks().size>0
                    }
                }))
            }

            val completionTask= BlockingTask(syncDone, object : TaskListener {

                override fun onTaskStart(task: BaseTask) {
                    onTaskUpdated(task)
                }

                override fun onTaskProgress(progress: Float, task: BaseTask) {
                    onTaskProgressChanged(task)
                }

                override fun onTaskComplete(task: BaseTask, error: Exception?) {
                    onTaskFinished(task)
                    // The callback receives the synchronized list itself, holding every error the
                    // item tasks reported.
                    callback(errorCollector)
                }

                override fun isCancelled(): Boolean {
                    return false
                }
            })

            for (task in tasks) {
                // A task for a type that is already active is dropped in submitTask, which counts
                // down its share of syncDone.
                submitTask(task)
            }
            //only once all the tasks are done can we call the completion listener
            submitTask(completionTask)


    }

}
