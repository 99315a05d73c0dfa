/*
 * Passes every polyline in the shared map to a PolylineRenderHandler's removePolyline. It then
 * blocks until that handler is idle and notifies the optional listener.
 */
package app.zenletro

class PolylineLabelUpdater(
    private val listener: PolylineUpdateListener?,
    private val polylineMap: MutableMap<Int, TrailPolyline>
) : Runnable {

    override fun run() {
        val renderer = PolylineRenderHandler(polylineMap)
        polylineMap.values.forEach {
            renderer.removePolyline(it)
        }
        renderer.waitUntilIdle()
        listener?.onPolylinesUpdated()
    }
}
