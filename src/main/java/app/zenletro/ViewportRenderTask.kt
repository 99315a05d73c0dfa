package app.zenletro

import net.daldetra.apcore.map.MapLabelManager2
import net.daldetra.apcore.map.TrailPointStore
import geo.BoundingBox

/**
 * Finds the trail ids inside the bounding box and passes them to the label manager on the main thread.
 */
class ViewportRenderTask(private val boundingBox: BoundingBox,
                         private val polylineMap: MutableMap<Int, TrailPolyline>,
                         private val mapLabelManager: MapLabelManager2,
                         private val mapPointManager: TrailPointStore) : Runnable {
    override fun run() {
        // The id search runs on this thread. Only the label update is queued to the main thread.
        val found = mapPointManager.findIds(boundingBox).toList()

        val polylineHandler = PolylineRenderHandler(polylineMap)
        polylineHandler.enqueueRequest(LabelTrailsRequest(found, mapLabelManager))

        // Blocks until the label update has run.
        polylineHandler.waitUntilIdle()
    }
}
