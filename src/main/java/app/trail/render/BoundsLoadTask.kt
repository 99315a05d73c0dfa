/*
 * Loads the trails whose stored box overlaps the given map bounds and puts them on the map through
 * a TrailRenderQueue, blocking its own thread until the main thread has drawn them. New trails get
 * a TrailOverlay queued for adding and their points saved to PointStore. Trails already in
 * polylineMap are only flagged, and added to highlighted, when their id is in highlightedIds.
 * polylineMap and highlighted are shared with the caller and mutated here. When the trail mode is
 * not Lines, every overlay in polylineMap is then queued for hiding.
 */
package app.trail.render

import android.content.Context
import app.model.Activity2
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLngBounds
import io.realm.Realm
import io.realm.RealmResults
import io.realm.Sort
import logging.Logger
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.AppConfig
import net.daldetra.apcore.openDataRealm
import net.daldetra.apcore.map.MapLabelManager2
import net.daldetra.apcore.map.PointStore
import net.daldetra.apcore.map.ZenleTroManager
import net.daldetra.apcore.map.southE6
import net.daldetra.apcore.map.westE6
import net.daldetra.apcore.map.eastE6
import net.daldetra.apcore.map.northE6

internal class BoundsLoadTask(
    private val context: Context,
    private val map: GoogleMap,
    private val bounds: LatLngBounds,
    private val polylineMap: MutableMap<Int, TrailOverlay>,
    private val highlightedIds: List<Int>,
    private val highlighted: MutableList<TrailOverlay>,
    private val mapPointManager: PointStore,
    private val mapLabelManager: MapLabelManager2,
    private val trailModeCallback: TrailModeProvider
) : Runnable {

    fun queryTrails(realm: Realm, bounds: LatLngBounds): RealmResults<Activity2> {
        // A trail matches when its box overlaps the bounds. Its right edge is at or above bounds
        // left, left at or below right, top at or above bottom, and bottom at or below top.
        val query = realm.where(Activity2::class.java)
            .beginGroup()
            .greaterThanOrEqualTo("r", bounds.westE6())
            .lessThanOrEqualTo("l", bounds.eastE6())
            .greaterThanOrEqualTo("t", bounds.southE6())
            .lessThanOrEqualTo("b", bounds.northE6())
            .endGroup()

        // When races are hidden, this adds isRace == false alongside the overlap group.
        val finalQuery = if (!AppConfig.showRaces) {
            query.equalTo("isRace", false)
        } else {
            query
        }

        // sort by featured flag, then by highest rating
        return finalQuery.findAll().apply {
            sort(
                arrayOf("isFeatured", "rating"), arrayOf(
                    Sort.ASCENDING,
                    Sort.DESCENDING
                )
            )
        }
    }

    override fun run() {

        // The Realm is opened for each run on this thread and closed in finally, and the results
        // are only read inside the try.
        val realm = AppCore.openDataRealm()
        try {
            val results = queryTrails(realm, bounds)

            // render in bulk
            val renderQueue = TrailRenderQueue(polylineMap)
            val addedTrails = mutableListOf<TrailOverlay>()
            for (r in results) {
                val selected = highlightedIds.contains(r.id)
                // Arrows appear only when exactly one trail is highlighted. Example:
                // highlightedIds [7] gives trail 7 arrows, while [7, 9] highlights both trails
                // without arrows.
                val showArrows = selected && highlightedIds.size == 1

                // create lines for trails not yet on the map, highlight existing ones
                if (!polylineMap.containsKey(r.id)) {
                    // The overlay reads its fields from r here, while the Realm is still open.
                    val line = TrailOverlay(context, map, r, mapLabelManager, selected, showArrows)
                    if (selected) {
                        highlighted += line
                    }

                    renderQueue.enqueueAdd(line)
                    addedTrails += line
                } else if (selected) {
                    // The !! holds because containsKey was checked just above.
                    val line = polylineMap[r.id]!!
                    line.arrowsEnabled = true
                    line.highlighted = true
                    highlighted += line
                }
            }

            // This may run while the main thread is already drawing the queued adds.
            for (item in addedTrails) {
                mapPointManager.savePoints(item.trailId, item.points)
            }

            // await render to finish
            renderQueue.awaitIdle()
            // The wait above lets the new overlays land in polylineMap first, so values includes
            // them. Overlays whose base line is showing survive, because hideLines refuses to
            // remove them.
            if (trailModeCallback.trailMode != ZenleTroManager.TrailMode.Lines) {
                renderQueue.enqueueRemoveAll(polylineMap.values)
            }

            // wait for all tasks to finish
            renderQueue.awaitIdle()
        } catch (ex: Exception) {
            // Any failure is logged and swallowed, and the Realm is still closed.
            Logger.e(ex, "Error querying trails")
        } finally {
            realm.close()
        }

    }

}
