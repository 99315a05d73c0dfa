/*
 * Opens the data realm and looks up rides by id. It builds a TrailPolyline for each trail missing
 * from the shared polyline map and hands it to a new PolylineRenderHandler to draw. Trails already
 * in the map that are highlighted only get their flags changed in place. Highlighted lines, new or
 * existing, go into highlightedLines. New lines' points are then registered with the
 * TrailPointStore, and the task blocks until the handler has drained. Any exception is logged, and
 * the realm is closed by use.
 */
package app.zenletro

import android.content.Context
import app.model.Ride
import com.google.android.gms.maps.GoogleMap
import logging.Logger
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.map.MapLabelManager2
import net.daldetra.apcore.map.TrailPointStore
import net.daldetra.apcore.openDataRealm

/**
 * Loads the trails with the given ids and queues polylines for those not yet on the map,
 * marking the highlighted ones.
 */
class TrailLoadTask(
    private val context: Context, private val map: GoogleMap,
    private val trailIds: List<Int>, private val highlightedTrailIds: List<Int>,
    private val mapPointManager: TrailPointStore, private val mapLabelManager: MapLabelManager2,
    private val polylineMap: MutableMap<Int, TrailPolyline>,
    private val highlightedLines: MutableList<TrailPolyline>
) : Runnable {

    override fun run() {
        AppCore.openDataRealm().use { dataRealm ->

            try {
                val trails = dataRealm.where(Ride::class.java)
                    .`in`("id", trailIds.toTypedArray())
                    .findAll()

                val polylineHandler = PolylineRenderHandler(polylineMap)

                val newLines = ArrayList<TrailPolyline>()

                for (trail in trails) {
                    var showHighlight = false
                    var showArrows = false

                    // Arrows appear only when exactly one trail is highlighted. With ids [7],
                    // trail 7 gets highlight and arrows; with [7, 9], both are highlighted without
                    // arrows.
                    if (highlightedTrailIds.contains(trail.id)) {
                        showHighlight = true

                        if (highlightedTrailIds.size == 1) {
                            showArrows = true
                        }
                    }

                    if (!polylineMap.containsKey(trail.id)) {
                        val nextPolyline = TrailPolyline(
                                context, map, trail, mapLabelManager, showHighlight, showArrows)

                        if (showHighlight) {
                            highlightedLines.add(nextPolyline)
                        }

                        polylineHandler.addPolyline(nextPolyline)
                        newLines.add(nextPolyline)
                    } else if(showHighlight) {
                        // An existing polyline gets showArrows set whatever the highlight count.
                        // The flags are only stored here and are read the next time
                        // createPolylines runs.
                        val existing = polylineMap[trail.id]!!

                        existing.showArrows = true
                        existing.highlighted = true

                        highlightedLines.add(existing)
                    }
                }

                for (line in newLines) {
                    mapPointManager.addPoints(line.trailId, line.points)
                }

                // Blocks until every queued polyline has been drawn and stored, before the realm
                // closes.
                polylineHandler.waitUntilIdle()

            } catch (ex: Exception) {
                Logger.e(ex, "Error querying trails")
            }
        }
    }
}
