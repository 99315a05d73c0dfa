/*
 * Refreshes map labels for the point ids PointStore finds inside a bounding box, sending the
 * request to the main thread through a TrailRenderQueue and blocking until it has run.
 */
package app.trail.render

import net.daldetra.apcore.map.MapLabelManager2
import net.daldetra.apcore.map.PointStore
import geo.BoundingBox

internal class BoundingBoxLoadTask(
    private val boundingBox: BoundingBox,
    private val polylineMap: MutableMap<Int, TrailOverlay>,
    private val mapLabelManager: MapLabelManager2,
    private val mapPointManager: PointStore
) : Runnable {
    override fun run() {
        val ids = mapPointManager.findPointIds(boundingBox).toMutableList()
        val renderQueue = TrailRenderQueue(polylineMap)
        val request =
            LineRequest(
                ids,
                mapLabelManager
            )
        renderQueue.enqueueRequest(request)
        // Must run off the main thread, since the main thread is what handles the request.
        renderQueue.awaitIdle()
    }
}
