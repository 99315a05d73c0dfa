/*
 * Deletes rides, spots, gems, photos and tracks that belong to no package from the data Realm,
 * plus any track whose id contains "-". The call method wraps the work: it reports the start, runs
 * removeOrphanedObjects, stores any exception on both the result and error, reports full progress,
 * counts down the shared latch and then reports completion. The removal runs in one Realm with a
 * transaction open throughout, calling restartTransaction between model types, and progress steps
 * from 0.5 to 1.0.
 */
package net.daldetra.apcore.sync.packagesync

import app.model.Spot
import app.model.Gem
import app.model.Photo
import app.model.Track
import app.model.Ride
import app.sync.base.RealmBatchSyncTask
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.openDataRealm
import app.download.TaskListener
import app.download.TaskResult
import logging.Logger
import java.util.concurrent.CountDownLatch

class OrphanRemovalTask(doneSignal: CountDownLatch,
                        listener: TaskListener) : RealmBatchSyncTask(doneSignal, listener) {

    init {
        count = 100
    }

    override fun call(): TaskResult {
        listener.onTaskStart(this)
        Logger.debug("Removing orphans")

        val result = TaskResult(this)

        try {
            removeOrphanedObjects()
        } catch (e: Exception) {
            // The failure is stored rather than rethrown, so the progress report, latch countdown
            // and completion callback below still run.
            result.exception = e
        }

        listener.onTaskProgress(1.0f, this)

        // The latch is counted down on success and on a caught failure alike, so a thread waiting
        // on it is released either way.
        doneSignal.countDown()
        error = result.exception
        listener.onTaskComplete(this, result.exception)
        return result
    }

    fun removeOrphanedObjects() {

        val dataRealm = AppCore.openDataRealm()

        try {
            dataRealm.beginTransaction()

            // trails
            var numberRemoved = 0
            val trails = dataRealm.where(Ride::class.java).findAll()
            // toList() takes a snapshot of the live results, so deleting inside the loop does not
            // change the collection being iterated.
            for (ride in trails.toList()) {
                // An object is an orphan when its packages list is empty.
                if (ride.packages.size == 0) {
                    ride.deleteFromRealm()
                    numberRemoved++
                }
            }
            restartTransaction(dataRealm)
            updateProgress(REMOVAL_TAG, 0.5f, 1.0f)

            // areas
            var numberAreasRemoved = 0
            val areas = dataRealm.where(Spot::class.java).findAll()
            for (area in areas.toList()) {
                if (area.packages.size == 0) {
                    area.deleteFromRealm()
                    numberAreasRemoved++
                }
            }
            restartTransaction(dataRealm)
            updateProgress(REMOVAL_TAG, 0.6f, 1.0f)

            // gems
            var numberGemsRemoved = 0
            val gems = dataRealm.where(Gem::class.java).findAll()
            for (gem in gems.toList()) {
                if (gem.packages.size == 0) {
                    gem.deleteFromRealm()
                    numberGemsRemoved++
                }
            }
            restartTransaction(dataRealm)
            updateProgress(REMOVAL_TAG, 0.7f, 1.0f)

            // photos
            var numberPhosRemoved = 0
            val photos = dataRealm.where(Photo::class.java).findAll()
            for (photo in photos.toList()) {
                if (photo.packages.size == 0) {
                    photo.deleteFromRealm()
                    numberPhosRemoved++
                }
            }
            restartTransaction(dataRealm)
            updateProgress(REMOVAL_TAG, 0.8f, 1.0f)

            // symbols
            var numberSymRemoved = 0
            val symbols = dataRealm.where(Track::class.java).findAll()
            for (symbol in symbols.toList()) {
                if (symbol.packages.size == 0) {
                    symbol.deleteFromRealm()
                    numberSymRemoved++
                }
            }
            // Every track whose id contains "-" is also deleted, even if it has packages, and
            // these deletions are not counted in numberSymRemoved.
            dataRealm.where(Track::class.java).contains("id", "-").findAll().deleteAllFromRealm()
            restartTransaction(dataRealm)
            updateProgress(REMOVAL_TAG, 0.9f, 1.0f)

            dataRealm.commitTransaction()
            updateProgress(REMOVAL_TAG, 1.0f, 1.0f)

            Logger.debug("Remove $numberRemoved trails, $numberAreasRemoved areas, $numberGemsRemoved gems, $numberPhosRemoved photos,  $numberSymRemoved symbols")

        } catch (e: Exception) {
            Logger.error(e, "Error removing orphaned objects")
            // The exception is rethrown so that call stores it on the TaskResult.
            throw e
        } finally {
            // Cancelling the transaction discards any deletions not yet committed before the Realm
            // is closed.
            if (dataRealm.isInTransaction)
                dataRealm.cancelTransaction()
            dataRealm.close()
        }
    }

    companion object {

        private const val REMOVAL_TAG = "Remove"
    }
}
