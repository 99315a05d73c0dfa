/*
 * Builds a new job instance for each known tag the job scheduler asks for.
 */
package net.daldetra.android

import com.evernote.android.job.Job
import com.evernote.android.job.JobCreator

class AppJobCreator : JobCreator {
    override fun create(tag: String): Job? {
        // Unmatched tags return null.
        return when (tag) {
            PackageSyncJob.getTag() -> PackageSyncJob()
            UserSyncJob.getTag() -> UserSyncJob()
            else -> null
        }
    }
}
