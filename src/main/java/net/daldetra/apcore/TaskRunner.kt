/*
 * Runs the trail refresh on a shared pool of ten threads. A latch of one ties LoadTrailsTask to a
 * BlockingTask, and both tasks share a synchronized error list. The load task's listener collects
 * errors into the list, and the blocking task's listener hands the first one, or null, to the
 * caller's completion.
 */
package net.daldetra.apcore

import app.download.BlockingTask
import app.download.BaseTask
import app.download.TaskListener
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors

object TaskRunner {
    private val executor = Executors.newFixedThreadPool(10)

    fun loadTrails(ids: List<Int>, completion: (Exception?) -> Unit) {
        // The count of 1 matches the single LoadTrailsTask, which counts it down once.
        val doneSignal = CountDownLatch(1)
        // The list is synchronized because its listeners are called from pool threads.
        val errors = Collections.synchronizedList(mutableListOf<Exception>())
        val awaitTask = BlockingTask(doneSignal, FirstErrorListener(errors, completion))
        val loadTask = LoadTrailsTask(ids, doneSignal, ErrorCollector(errors))
        // Both tasks go to the same pool, and with ten threads they can run side by side.
        executor.submit(loadTask)
        executor.submit(awaitTask)
    }

    class ErrorCollector(private val errors: MutableList<Exception>) : TaskListener {
        override fun onTaskProgress(progress: Float, task: BaseTask) {}
        override fun onTaskComplete(task: BaseTask, e: Exception?) {
            e?.let {
                errors.add(it)
            }
        }
        override fun onTaskStart(task: BaseTask) {}
        override fun isCancelled(): Boolean = false
    }

    class FirstErrorListener(private val errors: List<Exception>, private val completion: (Exception?) -> Unit): TaskListener {
        override fun onTaskProgress(progress: Float, task: BaseTask) {}
        override fun onTaskComplete(task: BaseTask, e: Exception?) {
            // The exception passed to this listener is ignored; only the collected list is
            // reported.
            completion(errors.firstOrNull())
        }
        override fun onTaskStart(task: BaseTask) {}
        override fun isCancelled(): Boolean = false
    }
}
