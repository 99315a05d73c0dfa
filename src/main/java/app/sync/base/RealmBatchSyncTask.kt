package app.sync.base

import io.realm.Realm
import java.util.concurrent.CountDownLatch
import app.download.BaseTask
import app.download.TaskListener

/**
 * Base class with helpers for batch-oriented sync tasks
 */
abstract class RealmBatchSyncTask(doneSignal: CountDownLatch, listener: TaskListener) :
    BaseTask(doneSignal, listener) {

    /**
     * Commits the transaction if we are in batch mode and begins a new one
     */
    fun restartTransaction(realm: Realm) {
        // Only in batch mode: the realm must already be in a transaction, and is left inside a
        // fresh one.
        if (listener.isCancelled()) {
            realm.commitTransaction()
            realm.beginTransaction()
        }
    }
}
