/*
 * Sets up process-wide state when the application starts. onCreate publishes the instance,
 * initializes Realm, logging and AppCore, bumps the launch counter, compacts the data realm at
 * most every thirty days, and registers the job creator. It then launches background coroutines
 * for package-sync scheduling and Braze lifecycle hooks. The public schedule and cancel methods
 * manage the periodic jobs, each keyed by its job class's tag.
 */
package net.daldetra.android

import com.braze.BrazeActivityLifecycleCallbackListener
import com.evernote.android.job.JobManager
import com.evernote.android.job.JobRequest
import com.hikingproject.android.R
import io.realm.Realm
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.AppConfig
import net.daldetra.apcore.RideModeManager
import net.daldetra.apcore.createDataRealmConfig
import net.daldetra.apcore.trackerRealmConfiguration
import android.app.Application
import logging.Logger

class App : Application() {

    companion object {
        /**
         * Reading this before onCreate assigns it throws UninitializedPropertyAccessException.
         */
        lateinit var sharedApp : App
    }

    /**
     * This stays null until onCreate creates a MainScope, and nothing here cancels it.
     */
    private var scope: CoroutineScope? = null

    override fun onCreate() {
        super.onCreate()
        // Assigned first because the coroutine below calls schedulePackageSync through sharedApp.
        sharedApp = this
        // Realm.init has to run before the default configuration is set and before compactRealm is
        // used.
        Realm.init(this)
        // The tracker realm is the default one: the recording notification reads it through getDefaultInstance.
        Realm.setDefaultConfiguration(AppCore.trackerRealmConfiguration)
        Logger.plant(CrashlyticsLogTree())
        AppCore.initialize(this, getAppType())
        // Utils.shouldShowPrompt compares this count against the remote loginPromptCount.
        AppConfig.launchCountSinceLoginPrompt++

        // Compact realm once a month
        val thirtyDays = 1000L * 60 * 60 * 24 * 30
        // thirtyDays is 2,592,000,000 ms, computed as a Long because of 1000L. The timestamp is
        // stored before the attempt, so a failed compaction is not retried until another thirty
        // days pass.
        if (AppConfig.realmCompactedTime < System.currentTimeMillis() - thirtyDays) {
            AppConfig.realmCompactedTime = System.currentTimeMillis()
            try {
                // compactRealm reports failure by returning false, for example when the file is
                // open elsewhere, and that case is only logged.
                val didCompact = Realm.compactRealm(AppCore.createDataRealmConfig())
                if (!didCompact) {
                    Logger.warn("compactRealm failed")
                }
            } catch (cle: Throwable) {
                Logger.error(cle, "compactRealm failed")
            }

        }

        // JobManager asks AppJobCreator for the Job matching each tag when a scheduled request
        // runs.
        JobManager.create(this).addJobCreator(AppJobCreator())

        RideModeManager.setLocationPriority(R.color.colorPrimary)

        // lifecycle hooks
        scope = MainScope()
        // setUpdateCurrent in schedulePackageSync makes this per-launch call replace the existing
        // weekly request instead of adding another.
        scope?.launch(Dispatchers.Default) {
            sharedApp.schedulePackageSync()
        }
        scope?.launch(Dispatchers.Default) {
            registerActivityLifecycleCallbacks(BrazeActivityLifecycleCallbackListener())
        }

    }

    /**
     * The job runs only while charging, idle and connected. 604800000 is 7 × 24 × 3600 × 1000 ms.
     */
    fun schedulePackageSync() {
        JobRequest.Builder(PackageSyncJob.getTag())
            .setRequiresCharging(true)
            .setRequiresDeviceIdle(true)
            .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED) // require connected JobRequest.NetworkType
            .setRequirementsEnforced(true)
            .setUpdateCurrent(true)
            .setPeriodic(604800000) // one week
            .build()
            .schedule()

    }

    /**
     * The job runs daily with a connection required, but unlike the package job, charging and idle
     * are not required.
     */
    fun scheduleUserSync() {
        JobRequest.Builder(UserSyncJob.getTag())
                .setRequiresDeviceIdle(false)
                .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED) // require connected JobRequest.NetworkType
                .setRequirementsEnforced(true)
                .setUpdateCurrent(true)
                .setPeriodic(86400000) // one day (86400000)
                .build()
                .schedule()
    }

    /**
     * Cancels every request under the user-sync tag; an empty set does nothing.
     */
    fun cancelUserSync() {
        val jobs: MutableSet<JobRequest> = JobManager.instance().getAllJobRequestsForTag(UserSyncJob.getTag())
        for(job in jobs) {
            job.cancelAndEdit()
        }
    }

    /**
     * A fixed app identity that onCreate hands to AppCore.initialize.
     */
    fun getAppType(): net.daldetra.aputils.App {
        return net.daldetra.aputils.App.HikingProject
    }

}
