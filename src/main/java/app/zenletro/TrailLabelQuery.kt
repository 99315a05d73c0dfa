/*
 * Moves the map's pin from the currently pinned polyline to the trail with id trailId, or clears
 * it when trailId is null. The previously pinned polyline gets back its normal style: highlighted
 * if it is in the highlighted list, with arrows only if it is the sole highlighted polyline. A
 * newly pinned polyline is highlighted with arrows. It comes from polylineMap if present,
 * otherwise it is built from the Ride row loaded from the data Realm. Each restyled or new
 * polyline has its points re-registered with mapPointManager, and pinUpdateable is told the new
 * pin. All render work goes through one PolylineRenderHandler sharing polylineMap, and the run
 * waits for it to finish before the Realm closes.
 */
package app.zenletro

import android.content.Context
import logging.Logger
import app.model.Ride
import com.google.android.gms.maps.GoogleMap
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.map.MapLabelManager2
import net.daldetra.apcore.map.TrailPointStore
import net.daldetra.apcore.openDataRealm

class TrailLabelQuery(
    private val context: Context,
    private val map: GoogleMap,
    private val trailId: Int?,
    private val pinnedRenderer: TrailPolyline?,
    private val highlighted: List<TrailPolyline>,
    private val mapPointManager: TrailPointStore,
    private val labelManager: MapLabelManager2,
    private val polylineMap: MutableMap<Int, TrailPolyline>,
    private val pinUpdateable: PinUpdateable
) : Runnable {

    override fun run() {
        // The Realm is opened for this run only, and use closes it even when an exception escapes.
        AppCore.openDataRealm().use { data ->
            val renderer = PolylineRenderHandler(polylineMap)
            try {
                // When the requested id equals the pinned id (including both being null), nothing
                // changes but the idle wait still runs.
                if (trailId != pinnedRenderer?.trailId) {
                    // This is the unpin case: restore the old pin's style and report no pin.
                    if (trailId == null && pinnedRenderer != null) {
                        val highlight = highlighted.contains(pinnedRenderer)
                        // For example, if highlighted holds two polylines including this one, it
                        // stays highlighted but loses its arrows.
                        val showArrows =
                            highlighted.size == 1 && highlight

                        pinnedRenderer.highlighted = highlight
                        pinnedRenderer.showArrows = showArrows
                        renderer.updatePolyline(pinnedRenderer)

                        mapPointManager.addPoints(pinnedRenderer.trailId, pinnedRenderer.points)

                        pinUpdateable.onPinChanged(null)
                    }
                    else if (trailId != null) {
                        //load the trail from the database unless it's already in the polyline list
                        if (!polylineMap.containsKey(trailId)) {
                            // If no Ride has this id, nothing is added, the old pin keeps its
                            // style, and no callback fires.
                            data.where(Ride::class.java).equalTo("id", trailId).findFirst()?.let { ride ->
                                val polyline =
                                    TrailPolyline(
                                        context,
                                        map,
                                        ride,
                                        labelManager,
                                        true,
                                        true
                                    )

                                polyline.let {
                                    renderer.addPolyline(it)

                                    // The old pin is restyled only after the new polyline has been
                                    // handed to the renderer.
                                    pinnedRenderer?.let { previouslyPinned ->
                                        val highlight = highlighted.contains(previouslyPinned)
                                        previouslyPinned.highlighted = highlight
                                        previouslyPinned.showArrows = highlighted.size == 1 && highlight
                                        renderer.updatePolyline(previouslyPinned)
                                        mapPointManager.addPoints(previouslyPinned.trailId, previouslyPinned.points)
                                    }

                                    // Listeners are told of the new pin before its points are
                                    // registered with mapPointManager.
                                    pinUpdateable.onPinChanged(it)

                                    mapPointManager.addPoints(it.trailId, it.points)
                                }
                            }
                        }
                        else {
                            // The key's presence was checked just above.
                            val candidatePin = polylineMap[trailId]!!
                            if (candidatePin != pinnedRenderer) {
                                // The new pin is highlighted with arrows regardless of the
                                // highlighted list.
                                candidatePin.showArrows = true
                                candidatePin.highlighted = true
                                renderer.updatePolyline(candidatePin)

                                pinnedRenderer?.let {
                                    val previouslyPinned = pinnedRenderer

                                    val highlight = highlighted.contains(previouslyPinned)
                                    val showArrows =
                                        highlighted.size == 1 && highlight

                                    previouslyPinned.highlighted = highlight
                                    previouslyPinned.showArrows = showArrows

                                    renderer.updatePolyline(previouslyPinned)

                                    mapPointManager.addPoints(previouslyPinned.trailId, previouslyPinned.points)
                                }

                                pinUpdateable.onPinChanged(candidatePin)
                            }
                        }
                    }
                }

                // Blocking here keeps the Realm open until all queued add and update work has
                // finished.
                renderer.waitUntilIdle()
            }
            catch (exception: Exception) {
                // Any failure is logged and swallowed. Style changes and callbacks made before it
                // are not undone.
                Logger.error(exception, "Error querying trails")
            }
        }
    }
}
