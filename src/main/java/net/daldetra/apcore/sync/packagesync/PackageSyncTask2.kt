/*
 * Syncs one package as a SyncTask: call() reads its PackageRecord and then installs it from a
 * download, replaces its data with a fresh download, or strips its data, recording progress
 * through updateStatus. downloadPackageFile, removeLocalData and updateStatus each open and close
 * their own realm. Whatever happens, a cleanup closure then settles the record's final state and
 * status and deletes the package file, after which the latch is counted down and the listener is
 * told.
 */
package net.daldetra.apcore.sync.packagesync

import api.request
import com.fenvelio.android.localsearch.AreaModel
import conditions.ConditionSync
import app.download.TaskListener
import app.download.TaskResult
import logging.Logger
import app.model.Spot
import app.model.Gem
import app.model.PackageIdRecord
import app.model.PackageRecord
import app.model.Photo
import app.model.SymbolEntry
import app.model.Ride
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.commitAndRestart
import net.daldetra.apcore.openDataRealm
import net.daldetra.apcore.openPackageRealm
import net.daldetra.aputils.api.ApiMethod
import net.daldetra.aputils.models.PackageState
import net.daldetra.aputils.models.PackageStatus
import net.daldetra.aputils.packagesync.PackageDownloadException
import records.needsInstall
import records.needsRemoval
import records.state
import records.status
import tasks.SyncTask
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.CountDownLatch

/**
 * Syncs a single package: installs, updates or removes its local data.
 */

class PackageSyncTask2(
        val packageId : Int,
        doneSignal: CountDownLatch,
        listener: TaskListener
) : SyncTask(doneSignal, listener) {

    private var lastProgress = 0.0f

    /**
     * Equality and hash use only packageId, so two tasks for the same package count as one in
     * hashed collections.
     */
    override fun equals(other: Any?): Boolean {
        return (other is PackageSyncTask2) && other.packageId == this.packageId
    }

    override fun hashCode(): Int {
        return packageId
    }

    override fun onProgress(stage: String, progress: Float, scale: Float) {
        super.onProgress(stage, progress, scale)
        // Posts only once progress, as updated by the super call, has risen more than 0.01 past
        // the last post: from 0.10, a value of 0.105 posts nothing, while 0.115 posts and becomes
        // the new baseline.
        if (this.progress - lastProgress > 0.01) {
            org.greenrobot.eventbus.EventBus.getDefault().post(PackageProgress(packageId, this@PackageSyncTask2.progress))
            lastProgress = this.progress
        }
    }

    override fun call(): TaskResult {
        val appContext = AppCore
        val realm = AppCore.openPackageRealm()
        var packageFile :File? = null
        val taskResult = TaskResult(this)
        var state = PackageState.Selected
        var status: PackageStatus? = null
        // installContinue picks the installer: 1 uses PackageInstaller, 2 uses PackageInstaller2,
        // and any other value installs nothing, though the task still finishes without error.
        var installContinue = appContext.batchSize
        // Runs in the finally block. If an exception was recorded, it sets Errored and keeps the
        // record's current state; otherwise it calls ConditionSync.update. It then writes state
        // and status, so a finished install (Selected, null) gets installDate set to startDate and
        // a removal (Available, null) clears it. A failure here replaces the task's exception, and
        // the file is deleted in every case.
        val deletePackage = {
            try {
                val installRecord = realm.where(PackageRecord::class.java)
                        .equalTo("id", packageId).findFirst()
                if (installRecord != null) {
                    if (taskResult.exception != null) {
                        status = PackageStatus.Errored
                    }
                    if (status == PackageStatus.Errored) {
                        state = installRecord.state
                    } else {
                        ConditionSync.update(packageId, installRecord.title)
                    }
                    updateStatus(state, status)
                }
            } catch (ex:Exception) {
                taskResult.exception = ex
            }
            packageFile?.delete()
        }
        try {
            // A missing record throws here; the catch stores it, and the cleanup then finds no
            // record and writes nothing.
            val installRecord = realm.where(PackageRecord::class.java)
                    .equalTo("id", packageId).findFirst()
                    ?: throw IllegalArgumentException("Unable to find package with id $packageId")

            Logger.log("Sync for package ${installRecord.title} -> state = ${installRecord.state} status = ${installRecord.status} install date=${installRecord.installDate}")
            maxProgress = installRecord.sizeBytes
            listener.onTaskStart(this@PackageSyncTask2)
            progress = 0f
            // Branches are tried in order: install, update in place, then removal.
            if (installRecord.needsInstall) {
                updateStatus(null, PackageStatus.Installing)
                var streamedDownload = false
                try {
                    packageFile = downloadPackageFile()
                    streamedDownload = true
                } catch (ex: Exception) {
                    Logger.error(ex, "Error downloading file")
                    // Did we already partially download the file?
                    packageFile = getPackageFile()
                    // If the download failed but a file already exists at getPackageFile, that
                    // file is installed with PackageInstaller because installContinue is forced to
                    // 1; with no such file, the original exception is rethrown.
                    if (!packageFile.exists()) {
                        throw ex
                    } else {
                        installContinue = 1
                    }
                }
                // streamedDownload is true only when the fresh download succeeded, not when the
                // leftover file is used.
                if (installContinue == 1) {
                    PackageInstaller.install(this@PackageSyncTask2, FileInputStream(packageFile), streamedDownload)
                } else if (installContinue == 2) {
                    PackageInstaller2.install(this@PackageSyncTask2, FileInputStream(packageFile))
                }
            } else if (installRecord.isSelectedAndValid) {
                // Update in place
                updateStatus(null, PackageStatus.Updating)
                // This will either succeed and download the new package, or fail and exception out
                packageFile = downloadPackageFile()
                // Old data is dropped only after the new file has arrived; if removal or install
                // throws, the cleanup marks the package Errored and keeps its previous state.
                removeLocalData()
                if (installContinue == 1) {
                    PackageInstaller.install(this@PackageSyncTask2, FileInputStream(packageFile))
                } else if (installContinue == 2) {
                    PackageInstaller2.install(this@PackageSyncTask2, FileInputStream(packageFile))
                }
            } else if (installRecord.needsRemoval) { // just delete
                // Available makes the cleanup's updateStatus clear the install date.
                state = PackageState.Available
                updateStatus(null, PackageStatus.Removing)
                removeLocalData()
            } else {
                // Nothing is done here; the cleanup still writes Selected with a null status,
                // which sets installDate to startDate.
                Logger.warn("Syncing with package that doesn't need install/update/delete state=${installRecord.state},status=${installRecord.status}, install date=${installRecord.installDate}")
                // Make sure the state and status are properly cleared
            }
        } catch (e: Exception) {
            taskResult.exception = e
        } finally {
            deletePackage()
        }
        // The realm closes only after the cleanup has used it, and the latch is counted down
        // before the listener receives the stored exception or null.
        realm.close()
        reportException(taskResult.exception)
        doneSignal.countDown()
        listener.onTaskComplete(this, taskResult.exception)
        return taskResult
    }


    /**
     * Requests getPackageData for this id and throws PackageDownloadException when
     * bodyResponse.I() is false or no context is set. Otherwise it copies the body into a new temp
     * file in the cache dir and returns that file, closing its realm on every path.
     */
    @Throws(IOException::class, PackageDownloadException::class)
    fun downloadPackageFile() : File {
        val appContext = AppCore
        val realm = AppCore.openPackageRealm()
        try {
            val installRecord = realm.where(PackageRecord::class.java)
                    .equalTo("id", packageId).findFirst()
                    ?: throw IllegalArgumentException("Unable to find package with id $packageId")

            val apiClient = appContext.appInfo!!
            val bodyResponse = apiClient.request("getPackageData", ApiMethod.Get, mapOf("id" to packageId.toString()))
            if (!bodyResponse.I()) {
                throw PackageDownloadException("Unexpected response ${bodyResponse.i()}")
            }
            // Progress is measured against a quarter of sizeBytes: with sizeBytes 4000, outputSize
            // is 1000, so 500 bytes read give a fraction of 0.5.
            val outputSize = installRecord.sizeBytes / 4
            // stream to cache
            var bytesRead: Long = 0
            var fraction = 0f
            val context = appContext.appContext
                    ?: throw PackageDownloadException("Context not set")
            val packageFile = File.createTempFile(installRecord.id.toString() + "_tmp", "download", context.cacheDir)
            Logger.log("Downloading to $packageFile")
            val body = bodyResponse.body()
            if (body != null) {
                body.byteStream().buffered().use { input ->
                    FileOutputStream(packageFile).use { output ->
                        val buffer = ByteArray(1024)
                        var read: Int
                        read = input.read(buffer)
                        // Each chunk of up to 1024 bytes is written, then reported as a fraction
                        // of outputSize with scale 0.33.
                        while (read != -1) {
                            bytesRead += read
                            output.write(buffer, 0, read)
                            fraction = bytesRead.toFloat() / outputSize
                            onProgress("PackageDownload", fraction, 0.33f)
                            read = input.read(buffer)
                        }
                    }
                }
            }
            this.onProgress("PackageDownload", 1.0f, 0.33f)
            return packageFile
        } finally {
            realm.close()
        }
    }

    /**
     * Names the file after the package id inside the area storage dir; call() falls back to this
     * file when a download fails.
     */
    fun getPackageFile() : File {
        val areaDir = AreaModel.areaStorageDir()
        return File(areaDir, this.packageId.toString())
    }

    // Detaches the package from all local data and clears its install date
    fun removeLocalData() {
        // Remove from realm
        val appContext = AppCore
        // Phase one unlinks the package in the data realm; phase two, in the package realm, clears
        // the install date.
        val realm = AppCore.openDataRealm()
        try {
            // A missing PackageIdRecord throws before any transaction starts, and the finally
            // block still closes the realm.
            val packageIdObj = realm.where(PackageIdRecord::class.java)
                    .equalTo("id", packageId).findFirst()
                    ?: throw IllegalArgumentException("Unable to find package with id $packageId")
            Logger.log("Removing ${packageIdObj.id}")
            realm.beginTransaction()
            try {
                // For Ride, Spot, Gem, Photo and SymbolEntry in turn, each object listing this
                // package has it removed from its packages list, but the objects themselves are
                // kept. toList() captures the matches before the lists change.
                realm.where(Ride::class.java)
                        .equalTo("packages.id", packageIdObj.id)
                        .findAll().toList().forEach {
                            it.packages.remove(packageIdObj)
                        }
                realm.commitAndRestart()
                realm.where(Spot::class.java)
                        .equalTo("packages.id", packageIdObj.id)
                        .findAll().toList().forEach {
                            it.packages.remove(packageIdObj)
                        }
                realm.commitAndRestart()
                realm.where(Gem::class.java)
                        .equalTo("packages.id", packageIdObj.id)
                        .findAll().toList().forEach {
                            it.packages.remove(packageIdObj)
                        }
                realm.commitAndRestart()
                realm.where(Photo::class.java)
                        .equalTo("packages.id", packageIdObj.id)
                        .findAll().toList().forEach {
                            it.packages.remove(packageIdObj)
                        }
                realm.commitAndRestart()
                realm.where(SymbolEntry::class.java)
                        .equalTo("packages.id", packageIdObj.id)
                        .findAll().toList().forEach {
                            it.packages.remove(packageIdObj)
                        }
                realm.commitTransaction()
            } catch (ex: Exception) {
                // The error is logged and rethrown, so the install date is left untouched and the
                // caller sees the failure.
                Logger.error(ex, "Error removing package")
                throw ex
            }
        } finally {
            if (realm.isInTransaction) {
                realm.cancelTransaction()
            }
            realm.close()
        }
        // Errors in this phase, including a missing record, are only logged, so removeLocalData
        // returns normally.
        val packageRealm = AppCore.openPackageRealm()
        try {
            packageRealm.beginTransaction()
            val installRecord = packageRealm.where(PackageRecord::class.java)
                    .equalTo("id", packageId).findFirst()
                    ?: throw IllegalArgumentException("Unable to find package with id $packageId")
            installRecord.installDate = null
            packageRealm.commitTransaction()
        } catch (ex: Exception) {
            Logger.error(ex, "Error setting install date to nil")
        } finally {
            if (packageRealm.isInTransaction) {
                packageRealm.cancelTransaction()
            }
            packageRealm.close()
        }
    }

    /**
     * Always overwrites status, even with null, but changes state only when stateIn is given.
     * installDate becomes startDate for (Selected, null), becomes null when stateIn is Available,
     * and is otherwise kept, so (null, Installing) changes only the status.
     */
    fun updateStatus(stateIn: PackageState?, statusIn: PackageStatus?) {
        val appContext = AppCore
        val realm = AppCore.openPackageRealm()
        try {
            val record = realm.where(PackageRecord::class.java).equalTo("id", packageId).findFirst()
                    ?: throw IllegalArgumentException("Unable to find package with id $packageId")
            realm.beginTransaction()
            record.status = statusIn
            if (stateIn != null) {
                record.state = stateIn
            }
            if (statusIn == null && stateIn == PackageState.Selected) {
                record.installDate = record.startDate
            } else if (stateIn == PackageState.Available) {
                record.installDate = null
            }
            realm.commitTransaction()
        } finally {
            if (realm.isInTransaction) realm.cancelTransaction()
            realm.close()
        }
    }
}
