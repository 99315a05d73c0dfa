/*
 * Batches trail overlay changes from worker threads onto the main thread, where Google Maps
 * objects are touched. Workers enqueue under a lock and post a render message. handleMessage runs
 * up to ten items per message, reposts itself after 10 ms while work remains, and signals the
 * drained condition once all four queues are empty. awaitIdle blocks the worker until that signal,
 * and an idle handler posts another render message whenever the main queue goes idle. polylineMap
 * is shared with the caller and is written here as overlays are added or removed.
 */
package app.trail.render

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.MessageQueue
import java.util.LinkedList
import java.util.Queue
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * Applies queued trail line changes on the main thread in small batches.
 */
internal class TrailRenderQueue(private val polylineMap: MutableMap<Int, TrailOverlay>) : Handler(Looper.getMainLooper()),
        MessageQueue.IdleHandler {

    companion object {
        private const val MESSAGE_RENDER = -101
    }

    /**
     * This flag is only read and written in handleMessage, on the main thread.
     */
    private var idleRegistered = false

    private val lock: ReentrantLock = ReentrantLock()
    private val drained: Condition = lock.newCondition()

    private val addQueue: Queue<TrailOverlay> = LinkedList<TrailOverlay>()
    private val removeQueue: Queue<TrailOverlay> = LinkedList<TrailOverlay>()
    private val updateQueue: Queue<TrailOverlay> = LinkedList<TrailOverlay>()
    private val requestQueue: Queue<LineRequest> = LinkedList<LineRequest>()

    /**
     * Handles one item by priority: all adds go before any remove, removes before updates, and
     * label requests come last.
     */
    private fun processNext() {
        if (addQueue.isNotEmpty()) {
            val line = addQueue.poll()
            line.updateLines()
            polylineMap[line.trailId] = line
        } else if (removeQueue.isNotEmpty()) {
            val line = removeQueue.poll()
            // hideLines returns false for a trail whose base line is shown, so that trail stays in
            // polylineMap.
            if (line.hideLines()) {
                polylineMap.remove(line.trailId)
            }
        } else if (updateQueue.isNotEmpty()) {
            val line = updateQueue.poll()
            // release nulls baseLine, so the following hideLines always clears the old lines
            // before updateLines redraws them.
            line.release()
            line.hideLines()
            line.updateLines()
            if (!polylineMap.containsKey(line.trailId)) {
                polylineMap[line.trailId] = line
            }
        } else if (requestQueue.isNotEmpty()) {
            val request = requestQueue.poll()
            request.labelManager.refreshLabels(request.ids)
        }
    }

    fun enqueueAdd(renderer: TrailOverlay) {
        lock.withLock {
            // Posting before adding works because handleMessage takes the same lock before reading
            // the queues.
            sendEmptyMessage(MESSAGE_RENDER)
            addQueue += renderer
        }
    }

    fun hasPending(): Boolean {
        return lock.withLock {
            addQueue.isNotEmpty() ||
                    removeQueue.isNotEmpty() ||
                    updateQueue.isNotEmpty() ||
                    requestQueue.isNotEmpty()
        }
    }

    fun enqueueUpdate(renderer: TrailOverlay) {
        lock.withLock {
            sendEmptyMessage(MESSAGE_RENDER)
            updateQueue += renderer
        }
    }

    fun enqueueRemove(renderer: TrailOverlay) {
        lock.withLock {
            sendEmptyMessage(MESSAGE_RENDER)
            removeQueue += renderer
        }
    }

    fun enqueueRemoveAll(renderers: Collection<TrailOverlay>) {
        lock.withLock {
            sendEmptyMessage(MESSAGE_RENDER)
            removeQueue.addAll(renderers)
        }
    }

    fun enqueueRequest(request: LineRequest) {
        lock.withLock {
            sendEmptyMessage(MESSAGE_RENDER)
            requestQueue += request
        }
    }

    fun awaitIdle() {
        // This must not run on the main thread, since handleMessage runs there and is the only
        // code that signals drained. The outer loop rechecks after each wake, and an interrupt
        // becomes a RuntimeException.
        while (hasPending()) {
            sendEmptyMessage(MESSAGE_RENDER)
            lock.withLock {
                try {
                    if (hasPending()) {
                        drained.await()
                    }
                } catch (e: InterruptedException) {
                    throw RuntimeException(e)
                }
            }
        }
    }

    override fun handleMessage(msg: Message) {

        // register idle
        if (!idleRegistered) {
            Looper.myQueue().addIdleHandler(this)
            idleRegistered = true
        }

        // This collapses the messages posted by a burst of enqueue calls into this one pass.
        removeMessages(MESSAGE_RENDER)
        lock.withLock {
            // process some
            for (i in 0 until 10) {
                processNext()
            }

            if (!hasPending()) {
                idleRegistered = false
                Looper.myQueue().removeIdleHandler(this)
                drained.signalAll()
            } else {
                sendEmptyMessageDelayed(MESSAGE_RENDER, 10)
            }
        }
    }

    override fun queueIdle(): Boolean {
        sendEmptyMessage(MESSAGE_RENDER)
        return true
    }

}
