/*
 * Refreshes trail conditions for a list of ride ids. It reads those rides from the data realm,
 * keeps the stale ones and fetches conditions for them through AppCore.appInfo. Inside one
 * transaction it appends each condition to its matching ride and stamps that ride's date. Every
 * exception ends up in the result. The task then sets error, counts down the shared latch and
 * notifies the listener, in that order.
 */
package net.daldetra.apcore

import app.model.Ride
import app.download.BaseTask
import app.download.TaskListener
import app.download.TaskResult
import io.realm.kotlin.where
import java.util.ArrayList
import java.util.Date
import java.util.concurrent.CountDownLatch

class LoadTrailsTask internal constructor(private val trailIds: List<Int>, doneSignal: CountDownLatch, listener: TaskListener) : BaseTask(doneSignal, listener) {
    override fun call(): TaskResult {
        val result = TaskResult(this)

        try {
            // An empty id list skips the realm entirely and completes with no exception.
            if (trailIds.isNotEmpty()) {
                // use closes the realm on every path, which balances the getInstance call made by
                // openDataRealm.
                AppCore.openDataRealm().use { realm ->

                // Which trails need refreshed data?
                val needsFetched = ArrayList<Int>()
                // Ids with no stored Ride are missing from the results, so no row is created for
                // them.
                val trails = realm.where<Ride>().`in`("id", trailIds.toTypedArray()).findAll()
                for (trail in trails) {
                    if (trail.isStale) {
                        needsFetched.add(trail.id)
                    }
                }

                // Download the conditions for those trails
                val conditions = AppCore.appInfo!!.fetchConditions(needsFetched)

                // Save the conditions to the database
                try {
                    realm.beginTransaction()

                    for (condition in conditions) {
                        // Find the trail that this condition is for
                        val trail = realm.where<Ride>().equalTo("id", condition.score).findFirst()
                        // A condition whose lookup finds no ride is dropped.
                        if (trail != null) {
                            trail.points.add(condition)
                            // Setting date to now keeps the ride from counting as stale for the
                            // next 24 hours.
                            trail.date = Date()
                        }
                    }

                    realm.commitTransaction()
                } catch (e: Exception) {
                    throw e
                } finally {
                    // This is reached with a transaction still open only when something threw
                    // before the commit, so every add made in this pass is rolled back.
                    if (realm.isInTransaction) {
                        realm.cancelTransaction()
                    }
                }
                }
            }
        } catch (ex: Exception) {
            result.exception = ex
        }

        // The latch is counted down before the listener is called.
        error = result.exception
        doneSignal.countDown()
        listener.onTaskComplete(this, result.exception)
        return result
    }
}
