/*
 * Brings one package's on-device content in line with what its record in the package realm asks
 * for: install, update or removal. call() reads the Package and picks one branch, and its local
 * cleanup then writes the final state and status and deletes the working file, whatever happened.
 * The listener hears onTaskStart before the work and onTaskComplete after it, and the latch is
 * counted down last. downloadPackage streams the server's package data into a cache file and feeds
 * updateProgress, which throttles PackageProgress bus events. removeContent and updateState each
 * open, use and close their own realm instance, so no managed object passes between them.
 */
package net.daldetra.apcore.sync.packagesync

import analytics.AnalyticsLogger
import com.fenvelio.android.localsearch.AreaModel
import org.greenrobot.eventbus.EventBus
import logging.Logger
import app.model.Spot
import app.model.Gem
import app.model.Package
import app.model.PackageRef
import app.model.Photo
import app.model.Track
import app.model.Ride
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.openDataRealm
import net.daldetra.apcore.openPackageRealm
import net.daldetra.aputils.api.ApiMethod
import net.daldetra.aputils.models.PackageState
import net.daldetra.aputils.models.PackageStatus
import net.daldetra.aputils.packagesync.PackageDownloadException
import utils.PackageStateUtils
import app.sync.base.RealmBatchSyncTask
import app.download.TaskListener
import app.download.TaskResult
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.CountDownLatch

/**
 * @property id id of the package that we want to sync with
 */
class SyncPackage(private val id: Int,
                      doneSignal: CountDownLatch,
                      listener: TaskListener) : RealmBatchSyncTask(doneSignal, listener) {

    /**
     * Progress value at which the last PackageProgressEvent was posted, used to throttle those
     * events.
     */
    private var lastReportedProgress = 0.0f

    /**
     * Tasks are equal by package id alone, so a set or queue of these holds at most one sync per
     * package whatever the latch or listener.
     */
    override fun equals(other: Any?): Boolean {
        // A null or a non-SyncPackage gives task null, and null?.id never equals an Int id, so the
        // result is false.
        val task = other as? SyncPackage
        return task?.id == this.id
    }

    /**
     * Matches equals: two tasks for the same package hash alike.
     */
    override fun hashCode(): Int {
        return id
    }

    override fun updateProgress(tag: String?, sub: Float, pctOfTotal: Float) {
        // Called first so that getProgress already includes this update when it is compared below.
        super.updateProgress(tag, sub, pctOfTotal)
        // Posts only once progress has moved more than PROGRESS_INCREMENT past the last posted
        // value, so a download does not post on every 1024-byte read.
        if (getProgress() - lastReportedProgress > PROGRESS_INCREMENT) {
            // Example: with 0.10 last posted, a reading of 0.105 posts nothing, while 0.112 posts
            // and becomes the new mark; the event goes to the default bus from whatever thread
            // runs the task.
            EventBus.getDefault().post(PackageProgress(id, getProgress()))
            lastReportedProgress = getProgress()
        }
    }

    /**
     * Never throws for a sync failure: every exception from the branches ends up in
     * result.exception and is returned, not rethrown.
     */
    override fun call(): TaskResult {
        val appCore = AppCore

        // This instance serves both the branch selection and cleanup, which is why it stays open
        // until after finally.
        val realm = appCore.openPackageRealm()

        // Carries the outcome; a null exception means success.
        val result = TaskResult(this)

        // The install steps below run only when this equals SENDTOCLASS or SENDTOPACKAGEINSTALLER;
        // a reused stored file switches it to SENDTOCLASS.
        var cleanupInstallMode = appCore.searchRealmVersion
        // Final state for install, update and the no-op case; with cleanupPkgStatus still null,
        // cleanup's updateState writes Selected and stamps installDate from buildDate.
        var cleanupPkgState = PackageState.Selected
        // Stays null unless cleanup sees an error, so on success the status is cleared.
        var cleanupPkgStatus : PackageStatus? = null
        // Set by downloadPackage or by the stored-copy fallback, and deleted by cleanup.
        var file: File? = null

        // Called from finally on every outcome. Any error sets Errored, otherwise the install is
        // logged. Then the final state and status are written and the working file is deleted. An
        // exception here replaces result.error.
        fun cleanup() {
            // cleanup state
            try {
                // Looked up again here because the try block may have failed before or during its
                // own lookup.
                val pkg = realm.where(Package::class.java).equalTo("id", id).findFirst()
                if (pkg != null) {
                    // result.exception is already set by the catch below, which runs before
                    // finally.
                    if (result.exception != null)
                        cleanupPkgStatus = PackageStatus.Errored
                    // On error the package keeps its current state rather than the planned one, so
                    // a failed removal is not recorded as Available.
                    if (cleanupPkgStatus == PackageStatus.Errored) {
                        cleanupPkgState = PackageStateUtils.getState(pkg)
                    } else {
                        // Reached on every outcome without an error, whichever branch ran,
                        // including removal and the warning branch.
                        AnalyticsLogger.logPackageInstalled(id, pkg.title)
                    }
                    // Status null with Selected stamps installDate from buildDate; Available
                    // clears installDate.
                    updateState(cleanupPkgState, cleanupPkgStatus)
                }
            } catch (e : Exception) {
                result.exception = e
            }
            // Deletes whichever file was used, including the stored package file when it served as
            // the fallback.
            file?.delete()
        }

        try {
            // A managed object of this call's realm, only read to pick a branch; the writes go
            // through updateState on separate instances.
            val pkg: Package? = realm.where(Package::class.java).equalTo("id", id).findFirst()
            if (pkg != null) {

                // Logs the state, status and install date that decide the branch below.
                Logger.debug("Sync for package ${pkg.title} -> state = ${PackageStateUtils.getState(pkg)} status = ${PackageStateUtils.getStatus(pkg)} install date=${pkg.installDate}")

                // Set before onTaskStarted so the listener already sees the size.
                count = pkg.size
                listener.onTaskStart(this)
                // Resets progress before any download reports into it.
                setProgress(0.0f)

                // Branch order matters: a package that needs install and also has an update takes
                // only the install branch.
                when {
                    PackageStateUtils.needsInstall(pkg) -> {
                        // new package to install, push pkg status to installing
                        updateState(null, PackageStatus.Installing)
                        // Passed to installPackage; true only when the file came from
                        // downloadPackage in this run.
                        var isDownloaded = false
                        try {
                            file = downloadPackage()
                            isDownloaded = true
                        } catch (e: Exception) {
                            // if there is an error, we check to see if there is a downloaded file we can use
                            Logger.error(e, "Error downloading file")
                            // If the download fails, fall back to a stored copy of this package.
                            // With no copy the download error propagates and cleanup marks the
                            // package Errored.
                            file = packageFile()
                            // packageFile() always returns a File, so file!! here cannot fail; the
                            // check is only on whether it exists.
                            if (file!!.exists())
                                // isDownloaded stays false, telling installPackage the file was
                                // not freshly downloaded.
                                cleanupInstallMode = SENDTOCLASS
                            else
                                throw e
                        }

                        when (cleanupInstallMode) {
                            // The fallback path reaches here with mode SENDTOCLASS even when the
                            // configured mode was SENDTOPACKAGEINSTALLER.
                            SENDTOCLASS ->
                                installPackage(FileInputStream(file!!), isDownloaded)
                            SENDTOPACKAGEINSTALLER ->
                                installWithPackageInstaller(FileInputStream(file!!))
                        }
                    }
                    // Checked only when needsInstall is false; a download failure here has no
                    // stored-copy fallback and goes straight to the catch.
                    pkg.isDueForRenewal() -> {
                        // Status is written first, so observers see Updating while the new file
                        // downloads.
                        updateState(null, PackageStatus.Updating)
                        file = downloadPackage()
                        // Old content is unlinked only after the new download succeeds, so a
                        // failed download leaves installed content in place.
                        removeContent()
                        when (cleanupInstallMode) {
                            SENDTOCLASS ->
                                installPackage(FileInputStream(file!!))
                            SENDTOPACKAGEINSTALLER ->
                                installWithPackageInstaller(FileInputStream(file!!))
                        }
                    }
                    // Checked last, so a package that needs install or renewal is never removed in
                    // the same run.
                    PackageStateUtils.needsRemoval(pkg) -> {
                        // Planned final state, applied by cleanup only if no error occurs.
                        cleanupPkgState = PackageState.Available
                        updateState(null, PackageStatus.Removing)
                        // removeContent throws when the PackageRef is missing or an unlink step
                        // fails; a failure to clear installDate is only logged inside it.
                        removeContent()
                    }
                    else ->
                        Logger.warn("Syncing with package that doesn't need install/update/delete state=${PackageStateUtils.getState(pkg)},status=${PackageStateUtils.getStatus(pkg)}, install date=${pkg.installDate}")
                }
            } else {
                // Thrown inside try so cleanup still runs; it finds no package and skips the state
                // update.
                throw IllegalArgumentException("Unable to find package with id $id")
            }
        } catch (e: Exception) {
            // Swallowed here: the error travels back only through result, error and the listener.
            result.exception = e
        } finally {
            cleanup()
        }

        // Closed only after cleanup, which queries this realm.
        realm.close()
        // error is set and the listener told before the latch is released, so a thread waiting on
        // doneSignal can read both.
        error = result.exception
        // The exception argument is null on success.
        listener.onTaskComplete(this, result.exception)
        doneSignal.countDown()
        return result
    }

    /**
     * Download package file from server to temporary location.
     *
     * @return Downloaded file
     * @throws PackageDownloadException Unexpected response from server or no context set
     */
    @Throws(IOException::class, PackageDownloadException::class)
    fun downloadPackage(): File {
        val appCore = AppCore
        // Opens its own realm instance, which finally closes even after the return, so the managed
        // pkg is never used past this method.
        val realm = appCore.openPackageRealm()

        try {
            val pkg = realm.where(Package::class.java).equalTo("id", id).findFirst()
            if (pkg != null) {

                // appInfo must be set; the !! failure surfaces as the task error in call().
                val resp = appCore.appInfo!!.callSync("getPackageData", ApiMethod.Get, mapOf("id" to id.toString()))
                // A non-2xx status throws before any temp file is created, so there is nothing
                // left to delete.
                if (!resp.isSuccessful)
                    throw PackageDownloadException("Unexpected response " + resp.code)

                val tempFile: File
                // Progress denominator: with size 4000, fileSize is 1000, so 500 bytes read gives
                // sub 0.5.
                val fileSize = pkg.size / 4
                // A Long, so a byte count past Int.MAX_VALUE does not wrap.
                var totalSizeRead: Long = 0
                var sub = 0.0f

                // Checked before createTempFile, so no file is created when there is no cache dir.
                val context = appCore.appContext ?: throw PackageDownloadException("Context not set")
                // Temp file goes in the app cache dir, named from the package id; call() deletes
                // it in cleanup.
                tempFile = File.createTempFile("${pkg.id}_tmp", "download", context.cacheDir)
                Logger.debug("Downloading to $tempFile")
                // With no body the temp file stays empty and is still returned as a completed
                // download.
                resp.body?.let {
                    // use closes the buffered input and the file output on every path, including a
                    // failed read or write.
                    it.byteStream().buffered().use { input ->
                        FileOutputStream(tempFile).use { output ->
                            val data = ByteArray(1024)
                            var read: Int
                            // read holds the byte count of the last chunk; -1 marks end of stream.
                            while (-1 != input.read(data).apply { read = this }) {
                                totalSizeRead += read.toLong()
                                output.write(data, 0, read)
                                // sub is not capped: with fileSize 1000, reading 1500 bytes gives
                                // 1.5.
                                sub = (totalSizeRead / fileSize.toFloat())
                                updateProgress(DOWNLOAD_TAG, sub, NET_PERCENTAGE)
                            }
                        }
                    }
                }
                // Marks the download share complete even if sub never reached 1.
                updateProgress(DOWNLOAD_TAG, 1.0f, NET_PERCENTAGE)
                // The caller owns the returned file.
                return tempFile
            } else {
                // Thrown inside try, so finally still closes the realm.
                throw IllegalArgumentException("Unable to find package with id $id")
            }
        } finally {
            realm.close()
        }
    }

    fun getPackageId() = id

    /**
     * Stored copy named by package id, used when a download fails.
     */
    fun packageFile(): File {
        // Only builds the path; call() checks whether the file exists before using it.
        return File(AreaModel.areaStorageDir(), id.toString())
    }

    /**
     * Remove all content that belongs to this package
     */
    fun removeContent() {
        // First phase: unlink this package from every content object in the data realm.
        val dataRealm = AppCore.openDataRealm()

        try {
            // PackageRef lives in the data realm, separate from Package in the package realm.
            val pkg = dataRealm.where(PackageRef::class.java).equalTo("id", id).findFirst()
            if (pkg != null) {
                Logger.debug("Removing ${pkg.id}")
                // Begun only after the PackageRef is found, so a missing ref leaves finally with
                // no transaction to cancel.
                dataRealm.beginTransaction()
                try {
                    // toList snapshots the matches before unlinking, because unlinking drops
                    // objects from the live "packages.id" results. Objects are only unlinked here;
                    // those left with no packages are what OrphanRemovalTask deletes.
                    dataRealm.where(Ride::class.java).equalTo("packages.id", pkg.id).findAll().toList().forEach { r -> r.packages.remove(pkg) }
                    // The restartTransaction calls split the unlinking by model type, so a failure
                    // in a later type rolls back only that type's unlinks.
                    restartTransaction(dataRealm)

                    dataRealm.where(Spot::class.java).equalTo("packages.id", pkg.id).findAll().toList().forEach { a -> a.packages.remove(pkg) }
                    restartTransaction(dataRealm)

                    dataRealm.where(Gem::class.java).equalTo("packages.id", pkg.id).findAll().toList().forEach { g -> g.packages.remove(pkg) }
                    restartTransaction(dataRealm)

                    dataRealm.where(Photo::class.java).equalTo("packages.id", pkg.id).findAll().toList().forEach { p -> p.packages.remove(pkg) }
                    restartTransaction(dataRealm)

                    dataRealm.where(Track::class.java).equalTo("packages.id", pkg.id).findAll().toList().forEach { s -> s.packages.remove(pkg) }
                    // The Track unlinks are committed directly, ending the last transaction.
                    dataRealm.commitTransaction()
                } catch (e: Exception) {
                    // Logged and rethrown, so call() records the failure and cleanup writes
                    // Errored.
                    Logger.error(e, "Error removing package")
                    throw e
                }
            } else {
                // No transaction is open yet, so finally only closes the realm.
                throw IllegalArgumentException("Unable to find package with id $id")
            }
        } finally {
            // Only work done since the last restartTransaction is rolled back.
            if (dataRealm.isInTransaction)
                dataRealm.cancelTransaction()
            dataRealm.close()
        }

        // Reached only when unlinking succeeded; an exception above propagates first.
        val pkgDataRealm = AppCore.openPackageRealm()

        try {
            // Second phase, on the package realm: clears installDate once the content is unlinked.
            pkgDataRealm.beginTransaction()
            // A missing package here is logged, not rethrown, and the transaction is cancelled in
            // finally.
            pkgDataRealm.where(Package::class.java)
                .equalTo("id", id).findFirst()
                ?.let { it.installDate = null }
                ?: throw IllegalArgumentException("Unable to find package with id $id")
            pkgDataRealm.commitTransaction()
        } catch (e: Exception) {
            // Not rethrown: removeContent returns normally and the sync can still finish as a
            // success.
            Logger.error(e, "Error setting install date to nil")
        } finally {
            if (pkgDataRealm.isInTransaction)
                pkgDataRealm.cancelTransaction()
            pkgDataRealm.close()
        }
    }

    /**
     * Set the pkg state and status in a transaction
     */
    fun updateState(state : PackageState?, status : PackageStatus?) {
        // Opens and closes its own realm instance per call, so each call is one committed
        // transaction.
        val pkgDataRealm = AppCore.openPackageRealm()

        try {
            val pkg: Package? = pkgDataRealm.where(Package::class.java)
                .equalTo("id", id).findFirst()

            // Throws before any transaction begins, so finally only closes the realm.
            pkg?.let {
                // Status, state and installDate go into one transaction, so readers never see them
                // half-written.
                pkgDataRealm.beginTransaction()
                // Status is always written, null included; state is written only when given.
                PackageStateUtils.setStatus(pkg, status)
                state?.let {
                    PackageStateUtils.setState(pkg, state)
                }
                // Example: updateState(Selected, null) sets installDate to buildDate, while
                // updateState(null, Installing) leaves installDate untouched.
                if (status == null && state == PackageState.Selected) {
                    // mark install date
                    pkg.installDate = pkg.buildDate
                } else if (state == PackageState.Available) {
                    // clear install date
                    pkg.installDate = null
                }
                pkgDataRealm.commitTransaction()
            } ?: throw IllegalArgumentException("Unable to find package with id $id")
        } finally {
            // True only when something between begin and commit threw, because a commit ends the
            // transaction.
            if (pkgDataRealm.isInTransaction)
                pkgDataRealm.cancelTransaction()
            pkgDataRealm.close()
        }
    }

    companion object {

        /**
         * Tag passed with every download progress update.
         */
        private const val DOWNLOAD_TAG = "PackageDownload"

        /**
         * Minimum progress change between posted events.
         */
        private const val PROGRESS_INCREMENT = 0.01

        /**
         * Indicate that we are only going to account for 33% of the progress of this task with
         * the time it takes for downloading the package.
         */
        private const val NET_PERCENTAGE = 0.33f

        // Install modes
        private const val SENDTOPACKAGEINSTALLER = 2
        /**
         * The values call() compares cleanupInstallMode against.
         */
        private const val SENDTOCLASS = 1
    }
}
