/*
 * Runs a package sync synchronously on the job's worker thread. It starts PackageSyncManager,
 * blocks on a latch until the completion callback fires, and reports FAILURE if the callback
 * delivered any errors.
 */
package net.daldetra.android

import com.evernote.android.job.Job
import net.daldetra.apcore.sync.packagesync.PackageSyncManager
import java.util.concurrent.CountDownLatch
import logging.Logger

class PackageSyncJob: Job() {

    companion object {
        private const val TAG: String = "PackageSyncJob"

        fun getTag(): String {
            return TAG
        }
    }


    override fun onRunJob(params: Params): Result {

        Logger.info("Starting package sync")

        val latch = CountDownLatch(1)
        val failures = ArrayList<Exception>()
        PackageSyncManager.syncPackages { _, errors ->
            errors?.let { failures.addAll(it) }
            latch.countDown()
        }
        // Waits without a timeout. The latch also makes the callback's additions to failures
        // visible on this thread.
        latch.await()

        return if (failures.size > 0) {
            Result.FAILURE
        } else {
            Result.SUCCESS
        }
    }

}
