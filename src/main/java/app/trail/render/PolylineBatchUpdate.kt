package app.trail.render

/**
 * Queues every polyline in the map for removal and notifies the listener once the queue is done.
 */
class PolylineBatchUpdate(
    private val listener: PolylineBatchListener?,
    private val polylineMap: MutableMap<Int, TrailOverlay>
) : Runnable {
    override fun run() {
        val polylineIdMap = polylineMap
        val updateQueue = TrailRenderQueue(polylineIdMap)
        // Every overlay is queued for removal before waiting, so the listener fires only after all
        // removals finish.
        polylineIdMap.values.forEach { activityPolyline -> updateQueue.enqueueRemove(activityPolyline) }
        updateQueue.awaitIdle()
        listener?.onBatchComplete()
    }
}
