/*
 * Queues map polyline work from any thread and runs it on the main looper. Callers put additions,
 * removals, updates and label requests into four queues under one lock and post MSG_RENDER.
 * handleMessage works through up to ten items per pass. It reposts itself after 10 ms, and an idle
 * hook also posts passes, until the queues are empty; then it wakes threads blocked in
 * waitUntilIdle. Within this class, only processNext writes to the shared polylines map.
 */
package app.zenletro

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.MessageQueue
import java.util.LinkedList
import java.util.Queue
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class PolylineRenderHandler(private val polylines: MutableMap<Int, TrailPolyline>) : Handler(Looper.getMainLooper()), MessageQueue.IdleHandler {
    companion object {
        private const val MSG_RENDER = -101
    }

    private var idleHandlerQueued = false

    private val lock = ReentrantLock()
    private val queueEmpty = lock.newCondition()

    private val addQueue: Queue<TrailPolyline> = LinkedList()
    private val removeQueue: Queue<TrailPolyline> = LinkedList()
    private val updateQueue: Queue<TrailPolyline> = LinkedList()
    private val requestQueue: Queue<LabelTrailsRequest> = LinkedList()

    // Handles a single queued item: additions first, then removals, updates and label requests.
    private fun processNext() {
        // Called only from handleMessage with the lock held. An added line is drawn first and then
        // stored, replacing any entry with the same trail id.
        if (addQueue.isNotEmpty()) {

            val nextLine = addQueue.poll()!!
            nextLine.createPolylines()

            polylines[nextLine.trailId] = nextLine

        } else if (removeQueue.isNotEmpty()) {
            val nextLine = removeQueue.poll()!!
            // tryRemoveLines returns true only when the line has no base line. Otherwise the line
            // stays in the map and is not queued again.
            if (nextLine.tryRemoveLines()) {
                polylines.remove(nextLine.trailId)
            }
        } else if (updateQueue.isNotEmpty()) {
            val nextLine = updateQueue.poll()!!
            // remove() nulls the base line, so the following tryRemoveLines always clears the
            // remaining lines before they are redrawn. An existing map entry is kept rather than
            // replaced.
            nextLine.remove()
            nextLine.tryRemoveLines()
            nextLine.createPolylines()

            if (!polylines.containsKey(nextLine.trailId)) {
                polylines[nextLine.trailId] = nextLine
            }

        } else if (requestQueue.isNotEmpty()) {
            val request = requestQueue.poll()!!

            request.labelManager.update(request.ids)
        }
    }

    fun addPolyline(renderer: TrailPolyline) {
        lock.lock()
        // Posting before queuing is harmless: handleMessage takes the same lock, so it cannot
        // drain anything until unlock.
        sendEmptyMessage(MSG_RENDER)
        addQueue.add(renderer)
        lock.unlock()
    }

    fun hasPending() : Boolean {
        lock.withLock {
            return addQueue.isNotEmpty() || removeQueue.isNotEmpty() || updateQueue.isNotEmpty()
                    || requestQueue.isNotEmpty()
        }
    }

    fun updatePolyline(renderer: TrailPolyline) {
        lock.lock()
        sendEmptyMessage(MSG_RENDER)
        updateQueue.add(renderer)
        lock.unlock()
    }

    fun removePolyline(renderer: TrailPolyline) {
        lock.lock()
        sendEmptyMessage(MSG_RENDER)
        removeQueue.add(renderer)
        lock.unlock()
    }

    fun removePolylines(renderers: Collection<TrailPolyline>) {
        lock.lock()
        sendEmptyMessage(MSG_RENDER)
        removeQueue.addAll(renderers)
        lock.unlock()
    }

    fun enqueueRequest(request: LabelTrailsRequest) {
        lock.lock()
        sendEmptyMessage(MSG_RENDER)
        requestQueue.add(request)
        lock.unlock()
    }

    fun waitUntilIdle() {

        // hasPending is checked again while holding the lock before awaiting, so a signalAll sent
        // between the loop test and await is not missed. Each round reposts MSG_RENDER in case no
        // pass is pending.
        while (hasPending()) {
            sendEmptyMessage(MSG_RENDER)
            lock.lock()

            try {
                if (hasPending()) {
                    queueEmpty.await()
                }
            } catch (e: InterruptedException) {
                throw RuntimeException(e)
            } finally {
                lock.unlock()
            }

        }
    }

    override fun handleMessage(msg: Message) {

        if(!idleHandlerQueued) {
            Looper.myQueue().addIdleHandler(this)
            idleHandlerQueued = true
        }

        removeMessages(MSG_RENDER)

        lock.lock()
        try {

            // Caps main-thread work per pass. For example, 25 queued items take passes of 10, 10
            // and 5, with a delayed repost after each of the first two.
            for (i in 0..9) {
                processNext()
            }

            if (!hasPending()) {
                idleHandlerQueued = false
                Looper.myQueue().removeIdleHandler(this)
                queueEmpty.signalAll()
            } else {
                sendEmptyMessageDelayed(MSG_RENDER, 10)
            }

        } finally {
            lock.unlock()
        }
    }

    /**
     * Returning true keeps the hook registered; handleMessage removes it once the queues drain.
     */
    override fun queueIdle(): Boolean {
        sendEmptyMessage(MSG_RENDER)
        return true
    }
}
