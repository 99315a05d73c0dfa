package net.daldetra.apcore.sync.packagesync

import java.util.concurrent.Callable

/**
 * Runs a write action and reports its outcome to the completion handler.
 */
class WriteTask(private val write: () -> Unit,
                private val completion: (WriteTask, Exception?) -> Unit) : Callable<Unit> {

    /**
     * The completion handler always runs exactly once, with null on success or the caught
     * exception.
     */
    fun runWrite() {
        var error: Exception? = null
        try {
            write()
        } catch (e: Exception) {
            error = e
        } finally {
            completion(this, error)
        }
    }

    override fun call() {
        runWrite()
    }

}
