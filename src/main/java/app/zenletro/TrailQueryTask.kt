/*
 * Finds rides overlapping the visible bounds, draws polylines for those not yet on the map, and
 * flags highlighted ones, the same way TrailLoadTask does. After the handler drains, it checks the
 * trail mode through TrailModeCallback. Unless the mode is Lines, it queues every mapped polyline
 * for removal and waits again. Everything runs inside one data realm closed by use, and exceptions
 * are logged.
 */
package app.zenletro

import android.content.Context
import app.model.Ride
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLngBounds
import io.realm.Realm
import io.realm.RealmResults
import io.realm.Sort
import logging.Logger
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.AppConfig
import net.daldetra.apcore.map.MapLabelManager2
import net.daldetra.apcore.map.ZenleTroManager
import net.daldetra.apcore.map.TrailPointStore
import net.daldetra.apcore.map.eastE6
import net.daldetra.apcore.map.northE6
import net.daldetra.apcore.map.southE6
import net.daldetra.apcore.map.westE6
import net.daldetra.apcore.openDataRealm

class TrailQueryTask(
    private val context: Context,
    private val map: GoogleMap,
    private val bounds: LatLngBounds,
    private val polylineMap: MutableMap<Int, TrailPolyline>,
    private val highlightedIds: List<Int>,
    private val highlighted: MutableList<TrailPolyline>,
    private val mapPointManager: TrailPointStore,
    private val mapLabelManager: MapLabelManager2,
    private val trailModeCallback: TrailModeCallback) : Runnable {
    
    fun queryTrails(realm: Realm, bounds: LatLngBounds): RealmResults<Ride> {
        // Keeps rides whose "r" is at least the west edge and whose "l" is at most the east edge,
        // and likewise "t" and "b" against south and north. All four are compared with the E6
        // values of the bounds.
        var query = realm.where(Ride::class.java)
                            .beginGroup()
                                .greaterThanOrEqualTo("r", bounds.westE6())
                                .lessThanOrEqualTo("l", bounds.eastE6())
                                .greaterThanOrEqualTo("t", bounds.southE6())
                                .lessThanOrEqualTo("b", bounds.northE6())
                            .endGroup()

        // Without showRaces, only rides with hidden false are kept.
        if (!AppConfig.showRaces) {
            query = query.equalTo("hidden", false)
        }

        val result =  query.findAll()
        // Sorts false "deleted" before true, then by "rating" from highest to lowest. This order
        // sets the order in which polylines are queued and drawn.
        return result.sort(arrayOf("deleted", "rating"),
            arrayOf(Sort.ASCENDING, Sort.DESCENDING))
    }

    override fun run() {
        AppCore.openDataRealm().use { dataRealm ->

            try {
                val trails = queryTrails(dataRealm, bounds)

                val polylineHandler = PolylineRenderHandler(polylineMap)

                val newLines = ArrayList<TrailPolyline>()

                for (trail in trails) {
                    var showHighlight = false
                    var showArrows = false

                    if (highlightedIds.contains(trail.id)) {
                        showHighlight = true

                        if (highlightedIds.size == 1) {
                            showArrows = true
                        }
                    }

                    if (!polylineMap.containsKey(trail.id)) {
                        val nextPolyline = TrailPolyline(
                                context, map, trail, mapLabelManager, showHighlight, showArrows)

                        if (showHighlight) {
                            highlighted.add(nextPolyline)
                        }

                        polylineHandler.addPolyline(nextPolyline)
                        newLines.add(nextPolyline)
                    } else if (showHighlight) {
                        val existing = polylineMap[trail.id]!!

                        existing.showArrows = true
                        existing.highlighted = true

                        highlighted.add(existing)
                    }
                }

                for (line in newLines) {
                    mapPointManager.addPoints(line.trailId, line.points)
                }

                // Additions must finish first, since processNext puts new lines into polylineMap
                // only as it draws them. Otherwise the removal below would miss them.
                polylineHandler.waitUntilIdle()

                if (trailModeCallback.getTrailMode() != ZenleTroManager.TrailMode.Lines) {
                    // Only lines without a base line are actually cleared, so highlighted trails
                    // with markers stay on the map.
                    polylineHandler.removePolylines(polylineMap.values)
                }

                // Blocks until the removals have run.
                polylineHandler.waitUntilIdle()

            } catch (ex: Exception) {
                Logger.e(ex, "Error querying trails")
            }
        }
    }
}
