/*
 * Coordinates package syncing through the task queue inherited from ItemSyncBase. syncPackages
 * first refreshes the package cache when it has expired. It then queues one SyncPackage per
 * package that is pending, due for renewal or syncing, plus a BlockingTask that shares their
 * CountDownLatch and reports completion. Priority writes run on a single-thread executor and stay
 * in pendingTasks until they finish. While any is listed, the cache, package and orphan-removal
 * tasks report isCancelled as true. Task lifecycle events go to the base class hooks, and overall
 * progress is posted on the default EventBus.
 */
package net.daldetra.apcore.sync.packagesync

import app.model.Package
import java.util.Collections
import java.util.Date
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import app.sync.base.ItemSyncBase
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.AppConfig
import net.daldetra.apcore.openPackageRealm
import org.greenrobot.eventbus.EventBus
import utils.isPending
import utils.PackageStateUtils
import cache.Expiring
import app.download.BlockingTask
import app.download.ProgressEvent
import app.download.BaseTask
import app.download.TaskListener
import logging.Logger

object PackageSyncManager : ItemSyncBase() {

    /**
     * The list is synchronized because tasks are added on the caller's thread and removed in the
     * completion lambda of WriteTask.
     */
    private val pendingTasks = Collections.synchronizedList(mutableListOf<WriteTask>())
    /**
     * With a single thread, priority writes run one at a time in the order they were submitted.
     */
    private val writeExecutor = Executors.newSingleThreadExecutor()
    /**
     * AppConfig itself serves as the Expiring cache state. A null value is treated as expired by
     * the elvis check below.
     */
    private var cacheState: Expiring? = AppConfig

    override fun onProgressChanged(progress: Float, overallProgress: Float) {
        // Only the overall figure is posted; the per-task progress value is dropped.
        EventBus.getDefault().post(ProgressEvent(overallProgress))
    }

    /**
     * Initiates a caching operation
     *
     * @param callback callback when the operation completes
     */
    fun cachePackagesIfNeeded(callback: (Exception?) -> Unit) {
        if (cacheState?.isExpired() ?: true) {
            Logger.debug("Caching packages, last cache date = ${AppConfig.getLastPackageCacheDate()}")
            val newCacheTask = PackageSyncTask(CountDownLatch(1), object : TaskListener {
                override fun onTaskProgress(progress: Float, task: BaseTask) {
                    onTaskProgressChanged(task)
                }

                override fun onTaskComplete(task: BaseTask, e: Exception?) {
                    if (e == null) {
                        // The cache date advances only on success, so after a failure the next
                        // call tries caching again.
                        AppConfig.setLastPackageCacheDate(Date())
                    } else {
                        Logger.error(e, "Error caching packages")
                    }
                    onTaskFinished(task)
                    // The error is passed on, but syncPackages' callback ignores it and continues
                    // with the sync either way.
                    callback(e)
                }

                override fun onTaskStart(task: BaseTask) {
                    onTaskUpdated(task)
                }

                override fun isCancelled(): Boolean {
                    return pendingTasks.size > 0
                }
            })

            submitTask(newCacheTask)
        } else {
            Logger.debug("Not caching packages, last cache date = ${AppConfig.getLastPackageCacheDate()}")
            callback(null)
        }
    }

    /**
     * Initiate a priority write operation.  Priority write operations are prioritized over standard
     * write operations.
     *
     * @param write lambda to execute writing to Realm
     * @param competion lambda called when the task completes
     */
    @Synchronized
    fun executePriorityWrite(write: () -> Unit, competion: (Exception?) -> Unit) {
        // The task removes itself from pendingTasks before calling competion, so isCancelled
        // checks made from the completion already see it gone.
        val task = WriteTask(write) { t, e -> pendingTasks.remove(t); competion(e) }
        // The task is added before it is submitted, so it counts as pending, and cancels sync
        // tasks, even while waiting for the executor.
        pendingTasks.add(task)
        writeExecutor.submit(task) // Submit the task to the background thread
    }

    /**
     * Get all pending priority write tasks
     */
    fun getPendingTasks(): List<WriteTask> {
        // The live synchronized list is returned. Callers that iterate it must synchronize on it
        // as Collections.synchronizedList requires.
        return pendingTasks
    }

    /**
     * Find a [SyncPackage] task by the package ID
     *
     * @param id package ID to search for
     */
    @Synchronized
    fun findTaskById(id: Int): SyncPackage? {
        // activeTasks comes from ItemSyncBase. The first SyncPackage with a matching id wins, and
        // non-SyncPackage tasks are skipped.
        activeTasks.forEach{ task ->
            if (task is SyncPackage && task.getPackageId() == id) {
                return task
            }
        }

        return null
    }

    /**
     * Ids of the packages whose [SyncPackage] task is queued or running
     */
    @Synchronized
    fun pendingPackageIds(): List<Int> {
        return activeTasks.filterIsInstance<SyncPackage>().map { it.getPackageId() }
    }

    /**
     * Initiate a package synchronization
     *
     * @param callback called when syncing completes
     */
    fun syncPackages(callback: (syncedCount: Int, errors: List<Exception>) -> Unit) {
        // The cache callback's exception parameter is unused, so this runs whether or not caching
        // succeeded.
        cachePackagesIfNeeded {
            // Get the list of packages to sync
            val realm = AppCore.openPackageRealm()
            val packagesToSync = mutableListOf<Package>()
            var hasPriorityPackages = false

            for (packageRealm in realm.where(Package::class.java).findAll()) {
                if (packageRealm.isPending() || packageRealm.isDueForRenewal() || PackageStateUtils.isSyncing(packageRealm)) {
                    packagesToSync.add(packageRealm)
                    // Once true it stays true. Only pending or syncing packages set it, so a run
                    // where every package is merely due for renewal leaves it false and skips
                    // orphan removal.
                    if (hasPriorityPackages || packageRealm.isPending() || PackageStateUtils.isSyncing(packageRealm)) {
                        hasPriorityPackages = true
                    }
                }
            }

            val packageCount = packagesToSync.size
            val errors = Collections.synchronizedList(mutableListOf<Exception>())

            // Queue up the sync operations and await completion
            if (packageCount > 0) {
                // One count is allotted per package. The BlockingTask below waits on this same
                // latch before it completes.
                val latch = CountDownLatch(packagesToSync.size)
                val downloads = mutableListOf<SyncPackage>()
                packagesToSync.forEach { packageRealm ->
                    downloads.add(SyncPackage(packageRealm.id, latch, object : TaskListener {
                        override fun onTaskStart(task: BaseTask) {
                            onTaskUpdated(task)
                        }

                        override fun onTaskProgress(progress: Float, task: BaseTask) {
                            onTaskProgressChanged(task)
                        }

                        override fun onTaskComplete(task: BaseTask, e: Exception?) {
                            if (e != null) {
                                errors.add(e)
                            }
                            onTaskFinished(task)
                        }

                        override fun isCancelled(): Boolean {
                            return pendingTasks.size > 0;
                        }
                    }))
                }

                // Create the completion task that awaits on sync tasks count down to 0
                val completion = BlockingTask(latch, object : TaskListener {
                    override fun onTaskStart(task: BaseTask) {
                        onTaskUpdated(task)
                    }

                    override fun isCancelled(): Boolean {
                        return false
                    }

                    override fun onTaskProgress(progress: Float, task: BaseTask) {
                        onTaskProgressChanged(task)
                    }

                    override fun onTaskComplete(task: BaseTask, e: Exception?)  {
                        onTaskFinished(task)

                        if (hasPriorityPackages) {
                            awaitIdle()
                        }

                        // packageCount is the number of packages queued, not the number that
                        // succeeded. Failures come back separately in errors.
                        callback(packageCount, errors)
                        EventBus.getDefault().post(PackageSyncFinishedEvent())
                    }
                })

                // All downloads are submitted before the completion task that waits on their
                // latch.
                downloads.forEach { download ->
                    submitTask(download)
                }

                // Add the completion task that coordinate with the latch
                submitTask(completion)

                // The Package objects were only needed for their ids, which each SyncPackage
                // received at construction, so the realm can be closed here.
                realm.close()
            } else {
                // No packages to sync
                realm.close()
                // With nothing to sync, the callback gets 0 and an empty list, and no
                // PackageSyncFinishedEvent is posted.
                callback(0, errors)
            }
        }
    }

    /**
     * Queues an [OrphanRemovalTask] with a latch of 1 after priority packages have synced.
     */
    private fun awaitIdle() {
        // The latch is only handed to the OrphanRemovalTask; nothing in this method waits on it.
        val latch = CountDownLatch(1)
        submitTask(OrphanRemovalTask(latch, object : TaskListener {
            override fun onTaskStart(task: BaseTask) {
                onTaskUpdated(task)
            }

            override fun isCancelled(): Boolean {
                return pendingTasks.size > 0
            }

            override fun onTaskProgress(progress: Float, task: BaseTask) {
                onTaskProgressChanged(task)
            }

            override fun onTaskComplete(task: BaseTask, e: Exception?) {
                onTaskFinished(task)
            }
        }))
    }

}
