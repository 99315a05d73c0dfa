/*
 * Loads trails by id from Realm and queues an overlay for each one not yet in polylineMap, marking
 * those in highlightedIds, then blocks until the main thread has drawn them. It follows the same
 * steps as BoundsLoadTask but has no trail mode check, so nothing is removed.
 */
package app.trail.render

import android.content.Context
import app.model.Activity2
import com.google.android.gms.maps.GoogleMap
import logging.Logger
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.openDataRealm
import net.daldetra.apcore.map.MapLabelManager2
import net.daldetra.apcore.map.PointStore

internal class TrailLoadTask(
    private val context: Context,
    private val map: GoogleMap,
    private val ids: List<Int>,
    private val highlightedIds: List<Int>,
    private val mapPointManager: PointStore,
    private val mapLabelManager: MapLabelManager2,
    private val polylineMap: MutableMap<Int, TrailOverlay>,
    private val highlighted: MutableList<TrailOverlay>
) : Runnable {

    override fun run() {

        val realm = AppCore.openDataRealm()

        try {
            val query = realm.where(Activity2::class.java)
            // This matches rows whose id is any of ids; ids with no row are simply skipped.
            val results = query.`in`("id", ids.toTypedArray()).findAll()

            val renderQueue = TrailRenderQueue(polylineMap)
            val addedTrails = mutableListOf<TrailOverlay>()
            for (r in results) {
                val selected = highlightedIds.contains(r.id)
                // Arrows appear only when exactly one trail is highlighted.
                val showArrows = selected && highlightedIds.size == 1

                // create lines for trails not yet on the map, highlight existing ones
                if (!polylineMap.containsKey(r.id)) {
                    val line = TrailOverlay(context, map, r, mapLabelManager, selected, showArrows)
                    if (selected) {
                        highlighted += line
                    }
                    renderQueue.enqueueAdd(line)
                    addedTrails += line
                } else if (selected) {
                    // The !! holds because containsKey was checked just above. The existing
                    // overlay is flagged and added to highlighted for the caller, but it is not
                    // re-queued here.
                    val line = polylineMap[r.id]!!
                    line.arrowsEnabled = true
                    line.highlighted = true
                    highlighted += line
                }
            }

            for (item in addedTrails) {
                mapPointManager.savePoints(item.trailId, item.points)
            }

            // This blocks the current thread, so the task must run off the main thread.
            renderQueue.awaitIdle()

        } catch (ex: Exception) {
            Logger.e(ex, "Error querying trails")
        } finally {
            realm.close()
        }

    }
}
