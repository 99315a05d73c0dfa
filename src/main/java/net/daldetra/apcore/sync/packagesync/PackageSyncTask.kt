/*
 * Runs the package sync as a batch task that writes package records into the package Realm inside
 * one transaction. For most apps the list is fetched through AppCore.appInfo, and each fetched
 * package takes over the stored state and install date of the row with the same id. For
 * App.NationalParks only the single default package is rebuilt the same way. Both branches also
 * write the user package. call() runs the sync, reports progress and completion to the listener,
 * and counts down the shared latch even when the sync fails.
 */
package net.daldetra.apcore.sync.packagesync

import app.model.Package
import app.model.PackageFactory
import app.sync.base.RealmBatchSyncTask
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.openPackageRealm
import net.daldetra.aputils.App
import net.daldetra.aputils.api.ApiError
import utils.copyState
import utils.extractState
import app.download.TaskListener
import app.download.TaskResult
import java.util.concurrent.CountDownLatch

class PackageSyncTask(doneSignal: CountDownLatch, listener: TaskListener) :
    RealmBatchSyncTask(doneSignal, listener) {

    init {
        count = 100
    }

    companion object {
        @Throws(ApiError::class)
        fun syncPackages() {
            val packageRealm = AppCore.openPackageRealm()

            try {
                // NP App has only one package.
                if (AppCore.app != App.NationalParks) {
                    // The fetch runs before beginTransaction, so an ApiError from the network
                    // leaves no transaction open.
                    val packages = AppCore.appInfo!!.fetchPackages()
                    packageRealm.beginTransaction()

                    // Copy the local installed files into the new data
                    for (pkg in packages) {
                        val existingPackage =
                            packageRealm.where(Package::class.java).equalTo("id", pkg.id).findFirst()

                        existingPackage?.let {
                            pkg.installDate = it.installDate
                            copyState(pkg, extractState(it))
                            // The install date is set again after copyState, so the stored date is
                            // kept whatever copyState writes.
                            pkg.installDate = it.installDate
                        }

                        // Upserts by primary key. Stored packages missing from the fetched list
                        // are left in place, not deleted.
                        packageRealm.copyToRealmOrUpdate(pkg)
                    }

                    // The user package is recreated on every sync, in the same transaction as the
                    // fetched list.
                    packageRealm.copyToRealmOrUpdate(PackageFactory.createUserPackage())
                    packageRealm.commitTransaction()
                } else {
                    packageRealm.beginTransaction()

                    // Read the default package
                    val updatedPackage = PackageFactory.createDefaultPackage()
                    val existingPackage = packageRealm.where(Package::class.java).equalTo("id", updatedPackage.id).findFirst()

                    existingPackage?.let {
                        // The local version, state and path carry over for the single default package.
                        copyState(updatedPackage, extractState(it))
                        updatedPackage.installDate = it.installDate
                    }

                    packageRealm.copyToRealmOrUpdate(updatedPackage)
                    packageRealm.copyToRealmOrUpdate(PackageFactory.createUserPackage())
                    packageRealm.commitTransaction()
                }
            } finally {
                // The finally block closes the Realm on every path, including when fetchPackages
                // throws.
                packageRealm.close()
            }
        }
    }

    override fun call(): TaskResult? {
        listener.onTaskStart(this)
        val result = TaskResult(this)

        try {
            syncPackages()
        } catch (e: Exception) {
            result.exception = e
        }

        // Progress 1f is reported even when the sync failed, and error is set before
        // onTaskComplete so listeners can read it.
        listener.onTaskProgress(1f, this)
        doneSignal.countDown()

        error = result.exception

        listener.onTaskComplete(this, result.exception)
        return result
    }

}
