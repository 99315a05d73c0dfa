package app.sync.base

import io.realm.Realm
import java.util.concurrent.CountDownLatch
import tasks.SyncTask
import tasks.TaskListener

/**
 * Base class with helpers for batch-oriented sync tasks
 */
abstract class RealmBatchSyncTask(doneSignal: CountDownLatch, listener: TaskListener) :
    SyncTask(doneSignal, listener) {

    /**
     * Commits the transaction if we are in batch mode and begins a new one
     */
    fun restartTransaction(realm: Realm) {
        // Only in batch mode: the realm must already be in a transaction, and is left inside a
        // fresh one.
        if (listener.isBatchMode) {
            realm.commitTransaction()
            realm.beginTransaction()
        }
    }
}
