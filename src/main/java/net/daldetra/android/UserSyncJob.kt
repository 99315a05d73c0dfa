/*
 * Runs one blocking sync of every user item type. It waits on a latch for the completion callback,
 * then logs and returns SUCCESS or FAILURE depending on whether any errors came back.
 */
package net.daldetra.android

import com.evernote.android.job.Job
import java.util.concurrent.CountDownLatch
import net.daldetra.apcore.sync.usersync.UserItem
import net.daldetra.apcore.sync.usersync.UserItemSyncManager
import logging.Logger

class UserSyncJob: Job() {
    companion object {
        private const val TAG: String = "UserSyncJob"

        fun getTag(): String {
            return TAG
        }
    }

    override fun onRunJob(params: Params): Result {
        Logger.info("Starting user sync")

        val latch = CountDownLatch(1)
        val failures = ArrayList<Exception>()
        // Every UserItem constant is passed, so adding a constant adds it to this job
        // automatically.
        UserItemSyncManager.syncUserItems(UserItem.values().toList()) { errors ->
            errors?.let { failures.addAll(it) }
            latch.countDown()
        }
        // Blocks with no timeout until the callback counts down.
        latch.await()


        // A single error from any item type marks the whole job as FAILURE.
        return if (failures.size > 0) {
            Logger.info("user sync Completed: Failure")
            Result.FAILURE
        } else {


            Logger.info("user sync Completed: Success")
            Result.SUCCESS
        }
    }
}
