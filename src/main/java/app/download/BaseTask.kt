/*
 * Base for Callable download tasks whose progress is a running sum of weighted segments.
 * Subclasses call updateProgress, which folds finished segments into a total and sends it to the
 * TaskListener through setProgress when it has moved enough. It then calls each ProgressListener
 * under a lock. asObservable turns those listener calls into a Flowable, with one listener per
 * subscriber, and TaskScheduler weights each task by count.
 */
package app.download

import io.reactivex.BackpressureStrategy
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch
import java.util.concurrent.locks.ReentrantLock

abstract class BaseTask(val doneSignal: CountDownLatch, val listener: TaskListener) : Callable<TaskResult> {

    var error: Exception? = null
    var count: Int = 0

    private var lastReported = 0f
    private var progressValue = 0f
    private var lastKey: String? = null
    /**
     * Scaled progress of the current segment; it is added to accumulated once a different key
     * arrives.
     */
    private var segmentWeight = 0f
    private var accumulated = 0f

    private val progressListeners = mutableListOf<ProgressListener>()
    private val listenersLock = ReentrantLock()

    fun getProgress(): Float {
        return progressValue
    }

    fun asObservable(): io.reactivex.Flowable<Float> {
        // LATEST keeps only the newest value when a subscriber lags, and cancelling the
        // subscription removes its listener.
        return io.reactivex.Flowable.create({ c ->
            bindEmitter(this, c)
        }, BackpressureStrategy.LATEST)
    }

    fun addListener(l: ProgressListener) {
        listenersLock.lock()
        progressListeners.add(l)
        listenersLock.unlock()
    }

    fun removeListener(l: ProgressListener) {
        listenersLock.lock()
        progressListeners.remove(l)
        listenersLock.unlock()
    }

    fun setProgress(v: Float) {
        val previous = progressValue
        progressValue = v
        // Only changes above 0.01 from lastReported reach the TaskListener; lastReported is then
        // set to the value held before this call.
        if (Math.abs(v - lastReported) > 0.01) {
            listener.onTaskProgress(v, this)
            lastReported = previous
        }
    }

    /**
     * Example: key a at 0.5 of max 0.4 gives 0.2, and key a at 1.0 gives 0.4. Then key b at 0.5 of
     * max 0.6 adds the 0.4 to accumulated and reports 0.7. Nothing is accumulated while lastKey is
     * still null.
     */
    open fun updateProgress(key : String?, segProgress: Float, maxProgress: Float) {

        val sProgress = Math.min(segProgress * maxProgress, maxProgress)
        if (lastKey != null && lastKey != key)
            accumulated += segmentWeight

        segmentWeight = sProgress
        setProgress(accumulated + sProgress)

        lastKey = key

        listenersLock.lock()
        for (pl in progressListeners) {
            pl.onProgress(getProgress())
        }
        listenersLock.unlock()
    }

    companion object {

        private fun unbindListener(task: BaseTask, l: ProgressListener) {
            task.removeListener(l)
        }

        private fun bindEmitter(task: BaseTask, emitter: io.reactivex.FlowableEmitter<Float>) {

            val listener = object: ProgressListener {
                override fun onProgress(f1: Float) {
                    emitter.onNext(f1)
                }
            }

            task.addListener(listener)

            emitter.setCancellable {
                unbindListener(task, listener)
            }
        }
    }
}
