/*
 * Moves the pin from the current overlay to the trail with pinnedId, and changes nothing when the
 * two ids already match. A trail missing from polylineMap is read from the data realm and queued
 * for adding, while an overlay already present is updated in place. The previous pin is restyled
 * from the highlighted list. All changes go through one TrailRenderQueue, which is drained before
 * the realm closes. Affected overlays have their points saved to mapPointManager, and
 * pinUpdateable hears the new pin or null.
 */
package app.trail.render

import android.content.Context
import app.model.Activity2
import com.google.android.gms.maps.GoogleMap
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.openDataRealm
import net.daldetra.apcore.map.MapLabelManager2
import net.daldetra.apcore.map.PointStore
import logging.Logger

/**
 * A task for updating the pinned trail polyline based on the given selection settings.
 *
 * In some cases the trail may not have been rendered yet. This task will load
 * the trail from the database and render it.
 *
 */
class TrailSelectionUpdate(
    private val context: Context,
    private val map: GoogleMap,
    private val pinnedId: Int?,
    private val pinnedTrailRenderer: TrailOverlay?,
    private val highlighted: List<TrailOverlay>,
    private val mapPointManager: PointStore,
    private val mapLabelManager: MapLabelManager2,
    private val polylineMap: MutableMap<Int, TrailOverlay>,
    private val pinUpdateable: PinUpdateable
) : Runnable {
    override fun run() {
        val realm = AppCore.openDataRealm()

        val updateQueue = TrailRenderQueue(polylineMap)

        try {
            // Equal ids, including both null, leave only the awaitIdle call to run.
            if (pinnedId != pinnedTrailRenderer?.trailId) {
                if (pinnedId == null && pinnedTrailRenderer != null) {
                    // Existing pin will be unpinned.
                    val unpinned = highlighted.contains(pinnedTrailRenderer)
                    // A former pin stays highlighted only if it is in highlighted, and keeps
                    // arrows only if it is the sole entry: highlighted [A] gives A both highlight
                    // and arrows, while [A, B] gives highlight without arrows.
                    val isSelected = highlighted.size == 1 && unpinned
                    pinnedTrailRenderer.highlighted = unpinned
                    pinnedTrailRenderer.arrowsEnabled = isSelected

                    // And we update.
                    updateQueue.enqueueUpdate(pinnedTrailRenderer)
                    mapPointManager.savePoints(pinnedTrailRenderer.trailId, pinnedTrailRenderer.points)
                    pinUpdateable.onPinChanged(null)
                } else if (pinnedId != null) {
                    if (!polylineMap.containsKey(pinnedId)) {
                        // Pin is not yet rendered and needs to be added
                        val toPin = realm.where(Activity2::class.java).equalTo("id", pinnedId).findFirst() as Activity2?
                        if (toPin != null) {
                            val pinned = TrailOverlay(context, map, toPin, mapLabelManager, true, true)
                            updateQueue.enqueueAdd(pinned)
                            // The listener hears of the new pin as soon as the add is queued,
                            // before awaitIdle.
                            pinUpdateable.onPinChanged(pinned)
                            mapPointManager.savePoints(pinned.trailId, pinned.points)
                        }
                    } else {
                        val pinned = polylineMap[pinnedId]
                        if (pinned !== pinnedTrailRenderer) {
                            // containsKey above and the map's non-null values make this lookup
                            // non-null.
                            pinned!!.arrowsEnabled = true
                            pinned.highlighted = true

                            updateQueue.enqueueUpdate(pinned)
                            if (pinnedTrailRenderer != null) {
                                val unpinned = highlighted.contains(pinnedTrailRenderer)
                                val isSelected = highlighted.size == 1 && unpinned
                                pinnedTrailRenderer.highlighted = unpinned
                                pinnedTrailRenderer.arrowsEnabled = isSelected
                                updateQueue.enqueueUpdate(pinnedTrailRenderer)
                                mapPointManager.savePoints(pinnedTrailRenderer.trailId, pinnedTrailRenderer.points)
                            }
                            pinUpdateable.onPinChanged(pinned)
                        }
                    }
                }
            }
            // Waiting here makes run return only after the queued changes finish, with the realm
            // still open.
            updateQueue.awaitIdle()
        } catch (e: Exception) {
            // Any exception, including one from the query, is logged, and the finally block still
            // closes the realm.
            Logger.e(e, "Error querying trails")
        } finally {
            realm.close()
        }
    }
}
