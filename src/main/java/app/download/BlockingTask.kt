/*
 * Task that reports start, blocks until the shared latch reaches zero, then reports completion
 * without an exception.
 */
package app.download

import java.util.concurrent.CountDownLatch

class BlockingTask(doneSignal: CountDownLatch, listener: TaskListener) : BaseTask(doneSignal, listener) {

    override fun call(): TaskResult {
        listener.onTaskStart(this)
        doneSignal.await()
        listener.onTaskComplete(this, null)

        return TaskResult(this)
    }
}
