/*
 * Refreshes trail condition reports for the given ids. It finds the stored Activity2 rows that are
 * stale, fetches new reports for them, then attaches each report and resets the row's date in one
 * Realm transaction. An exception is stored in the result instead of propagating. Completion is
 * signalled in a fixed order: the error is set, the latch is counted down, then the listener is
 * called.
 */
package net.daldetra.apcore

import app.download.BaseTask
import app.download.TaskListener
import app.download.TaskResult
import app.model.Activity2
import java.util.Date
import java.util.concurrent.CountDownLatch

class TrailUpdateTask(
    private val ids: List<Int>,
    doneSignal: CountDownLatch,
    listener: TaskListener
) : BaseTask(doneSignal, listener) {

    override fun call(): TaskResult {

        val result = TaskResult(this)

        try {
            // An empty id list skips Realm entirely and reports no error.
            if (ids.isNotEmpty()) {
                val realm = AppCore.openDataRealm()

                try {
                val staleIds = realm.where(Activity2::class.java)
                    .`in`("id", ids.toTypedArray())
                    .findAll()
                    .filter { it.isStale() }
                    .map { it.id }
                    .toList()

                val newConditions = AppCore.appInfo!!.fetchConditions(staleIds)

                    realm.beginTransaction()

                    for (trailCondition in newConditions) {
                        val trail = realm.where(Activity2::class.java)
                            .equalTo("id", trailCondition.severity)
                            .findFirst()
                        trail?.conditions?.add(trailCondition)
                        // Setting the date to now keeps this row out of the stale set for the next
                        // day.
                        trail?.startedAtValue = Date()
                    }
                    realm.commitTransaction()
                }
                catch (ex: Exception) {
                    throw ex
                }
                finally {
                    // A transaction is still open here only after a failure, and cancelling it
                    // discards partial additions before the close.
                    if (realm.isInTransaction) {
                        realm.cancelTransaction()
                    }
                    realm.close()
                }
            }
        } catch (e: Exception) {
            result.exception = e
        }

        setError(result.exception)
        doneSignal.countDown()
        listener.onTaskComplete(this, result.exception)
        return result
    }
}
