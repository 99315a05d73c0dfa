/*
 * Runs BaseTask instances on a four-thread pool and merges their progress into one count-weighted
 * fraction. submitTask records a task as active before handing it to the executor. Subclasses call
 * onTaskFinished, onTaskUpdated or onTaskProgressChanged, and each of these recomputes progress;
 * submitting and finishing also refresh the busy flag. A finished task stays in completedTasks
 * while others still run, so it counts as fully done. Changes go to onProgressChanged and to the
 * progress listeners.
 */
package app.download

import java.util.Collections
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.locks.ReentrantLock

abstract class TaskScheduler {

    open val executor: ExecutorService = Executors.newFixedThreadPool(4)

    val activeTasks: MutableSet<BaseTask> = Collections.synchronizedSet(LinkedHashSet<BaseTask>())
    private val completedTasks: MutableSet<BaseTask> = Collections.synchronizedSet(LinkedHashSet<BaseTask>())

    var progress = 0f
        set(value) {
            // A NaN stored earlier, for example when all counts are zero, is passed on as 0 for
            // the old value.
            var lastProgress = if (!field.isNaN()) field else 0f
            field = value
            if (Math.abs(reportedProgress - value) > 0.01) {
                reportedProgress = lastProgress
                onProgressChanged(lastProgress, field)

                progressLock.lock()
                for (pl in progressListeners) {
                    pl.onProgress(progress)
                }
                progressLock.unlock()
            }
        }
    private var reportedProgress = 0f
    private var busy = false

    private val busyListeners = mutableListOf<BusyListener>()
    private val progressListeners = mutableListOf<ProgressListener>()

    private val busyLock = ReentrantLock()
    private val progressLock = ReentrantLock()

    val isBusy: Boolean
        get() = busy

    @Synchronized protected open fun submitTask(task: BaseTask) {
        activeTasks.add(task)
        executor.submit(task)
        notifyBusyListeners()
    }

    @Synchronized protected fun onTaskFinished(task: BaseTask) {

        activeTasks.remove(task)

        // When the last task ends, the batch is reset, and the next submissions are weighted from
        // scratch.
        if (activeTasks.size == 0)
            completedTasks.clear()
        else
            completedTasks.add(task)

        recalculateProgress()
        notifyBusyListeners()
    }

    @Synchronized protected fun onTaskUpdated(task: BaseTask) {
        recalculateProgress()
    }

    protected fun recalculateProgress() {

        var totalProgress = 0f

        // With no active tasks the result is 0, even right after the last one finished.
        if (activeTasks.size > 0) {

            var totalCount = activeTasks.map { it.count }.reduce { acc, i -> acc + i }
            totalProgress = activeTasks.map { it.getProgress() * it.count }.reduce { acc, v -> acc + v}

            // Completed tasks count as fully done
            if (completedTasks.size > 0)
            {
                val completedCount = completedTasks
                    .map { it.count }
                    .reduce { acc, i -> acc + i }

                totalProgress += completedCount

                totalCount += completedCount
            }

            // Example: an active task of count 10 at 0.5 plus a completed task of count 30 gives
            // (5 + 30) / 40 = 0.875.
            totalProgress /= totalCount
        }

        progress = totalProgress
    }

    @Synchronized protected fun onTaskProgressChanged(task: BaseTask) {
        if (activeTasks.contains(task))
            recalculateProgress()
    }

    abstract fun onProgressChanged(old: Float, total: Float)

    protected fun notifyBusyListeners() {
        busyLock.lock()

        busy = activeTasks.size > 0
        for (bl in busyListeners) {
            bl.onBusyChanged(isBusy)
        }

        busyLock.unlock()
    }
}
