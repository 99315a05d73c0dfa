/*
 * Draws trails on the map in three zoom-driven modes: nothing below zoom 7, clustered markers up
 * to 10, and polylines with labels beyond. update runs on camera changes and switches mode. It
 * adds cluster items from a Realm query on the calling thread. Polyline loading, label rendering
 * and restoring highlighted trails go to a single-thread executor, so those tasks run one at a
 * time in submit order while sharing the polylines map, the highlight lists and the label cache. A
 * tap finds trail ids in the label cache and highlights them. After a delay the highlight is
 * pushed to history, and restoring a history item moves the camera back.
 */
package net.daldetra.apcore.map

import android.app.Activity
import android.content.Context
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import io.realm.Realm
import io.realm.RealmResults
import io.realm.Sort
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import mapevents.BaseMapListener
import app.model.Ride
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.AppConfig
import net.daldetra.apcore.RideModeManager
import net.daldetra.apcore.models.toLatLng
import net.daldetra.apcore.openDataRealm
import geo.BoundingBox
import util.GeoConverter
import app.zenletro.PolylineUpdateListener
import app.zenletro.PinUpdateable
import app.zenletro.PolylineLabelUpdater
import app.zenletro.TrailLabelQuery
import app.zenletro.TrailLoadTask
import app.zenletro.TrailModeCallback
import app.zenletro.TrailPolyline
import app.zenletro.TrailQueryTask
import app.zenletro.ViewportRenderTask
import java.util.Collections
import java.util.LinkedHashMap
import java.util.concurrent.Executors

/**
 * Manages trail polylines, cluster markers and highlighted trails on the map.
 */
class ZenleTroManager(context: Context, map: GoogleMap) : BaseMapListener(context, map), TrailModeCallback {
    enum class TrailMode {None, Clusters, Lines}

    companion object TrailModeMapper {
        /**
         * Maps a zoom level to the trail display mode.
         */
        fun modeForZoom(zoomLevel: Float): TrailMode {
            // 7.0 itself is Clusters and 10.0 is Lines; zoom 9.9 gives Clusters.
            if (zoomLevel < 7.0f) {
                return TrailMode.None
            } else if (zoomLevel < 10) {
                return TrailMode.Clusters
            } else {
                return TrailMode.Lines
            }
        }

    }
    /**
     * Box in E6 degree units for the label cache lookup; the constructor order is top, bottom,
     * right, left.
     */
    data class TabBox(override val t: Int, override val b: Int, override val r: Int, override val l: Int) : BoundingBox
    /**
     * Thread safe tracking of the cluster markers displayed on map, keyed by trail id
     */
    private val clusterMarkers = Collections.synchronizedMap(LinkedHashMap<Int, MapMarkerItem>())
    /**
     * Trail id to polyline. Executor tasks fill and read it while highlightIds reads it on the
     * caller's thread, hence the synchronized wrapper.
     */
    private val polylines = Collections.synchronizedMap(LinkedHashMap<Int, TrailPolyline>())
    /**
     * A single thread means queued tasks never overlap each other, though they can run alongside
     * the UI thread.
     */
    private val executor = Executors.newSingleThreadExecutor()
    /**
     * Every requested id, including ones whose polyline is not loaded. The highlighted list holds
     * only loaded polylines, so a size mismatch in update means some still need loading.
     */
    private val highlightedIds: MutableList<Int> = Collections.synchronizedList(mutableListOf<Int>())
    private val highlighted = Collections.synchronizedList(ArrayList<TrailPolyline>())
    private val labelCache = TrailPointStore()
    private val labelManager = MapLabelManager2(context, map)
    /**
     * Kept on the map by clearHighlights, and its points are re-added to the label cache by
     * refreshLinesAndLabels.
     */
    private var selectedPolyline: TrailPolyline? = null
    private val overlayManager: TrailClusterManager = TrailClusterManager(context, map)
    private val historyManager: TrailHistory = TrailHistory(this::restoreHistoryItem)
    private var selectionListener: HighlightListener? = null
    private var mode = TrailMode.None
    init {
        // Add the clicked listener
        overlayManager.setRenderer(TrailClusterRenderer(context, map, overlayManager))
    }

    override fun getTrailMode(): TrailMode {
        return mode
    }

    /**
     * Remove any non-polyline overlays (ie: circle markers)
     */
    fun clearOverlays() {
        // Empties the cluster manager's markers and items, then forgets the ids, so the next
        // Clusters update adds every visible trail again.
        overlayManager.clusterMarkerCollection.clear()
        overlayManager.markerCollection.clear()
        overlayManager.clearItems()
        clusterMarkers.clear()
    }

    /**
     * Remove all highlighted polylines.
     */
    @Synchronized
    fun clearHighlights() {
        // Protect selected polyline from removal
        // Clone list to avoid concurrent modification exception
        ArrayList(highlighted).forEach {
            // The selected polyline stays drawn, but it is still dropped from both lists below.
            if (it != selectedPolyline) {
                it.remove()
            }
        }
        highlighted.clear()
        highlightedIds.clear()
    }

    fun refreshLinesAndLabels() {
        // The updater is only queued, while the label cache and label manager are cleared at once
        // on this thread.
        val updater = PolylineLabelUpdater(null, polylines)
        executor.submit(updater)
        labelCache.clear()
        labelManager.clear()
        // Local copy so the mutable property can be smart-cast after the null check.
        val selected = selectedPolyline
        // Add selected back to label cache
        if (selected != null) {
            labelCache.addPoints(selected.trailId, selected.points)
        }
    }

    override fun onTap(position: LatLng) {
        // Tap tolerance of 20 pixels: metersPerPixel(map) over the 111319.49 m of a degree, in
        // millionths of a degree of latitude, and of longitude wider by 1 / cos(latitude); the box
        // extends this amount on every side of the tap.
        val padding = GeoConverter.latToY(20 * map.metersPerPixel() / 111319.49)
        // At latitude 60 the cosine is 0.5, so the box is twice as wide in longitude as in
        // latitude.
        val lngPadding = (padding / Math.cos(Math.toRadians(position.latitude))).toInt()
        val left = position.longitudeE6() - lngPadding
        val right = position.longitudeE6() + lngPadding
        val top = position.latitudeE6() + padding
        val bottom = position.latitudeE6() - padding
        val box = TabBox(top, bottom, right, left)
        val ids = labelCache.findIds(box)
        // An empty result clears all highlights and adds nothing to history.
        highlight(ids.toList())
    }

    override fun onMarkerClick(marker: Marker): Boolean {
        // Highlights go before the cluster manager handles the click, and its return value decides
        // whether the click is consumed.
        clearHighlights()
        return overlayManager.onMarkerClick(marker)
    }

    @Synchronized
    override fun update() {
        val position = map.cameraPosition
        val mode: TrailMode = modeForZoom(position.zoom)
        // Runs only on entering a mode, comparing the new mode with the one stored at the end of
        // the previous update.
        if (mode == TrailMode.Lines && this.mode != TrailMode.Lines) {
            // Any setup that happens when lines mode is first activated
            clearOverlays()
        } else if (mode == TrailMode.Clusters && this.mode != TrailMode.Clusters) {
            // Any setup that happens when clusters mode become active
            refreshLinesAndLabels()
        }

        if (mode == TrailMode.None) {
            // Cleanup
            refreshLinesAndLabels()
            clearOverlays()
        } else {
            var needsRefresh = false
            val bounds = map.projection.visibleRegion.latLngBounds
            if (mode == TrailMode.Clusters) {
                // Opened per update and closed in finally; cluster items keep only a LatLng, so
                // nothing from the results outlives it.
                val realm = AppCore.openDataRealm()
                try {
                    val trails = queryTrails(realm, bounds)
                    for (trail in trails) {
                        // Only unseen ids are added, so panning accumulates items until
                        // clearOverlays runs.
                        if (!clusterMarkers.containsKey(trail.id)) {
                            val mkr = MapMarkerItem(trail.toLatLng())
                            overlayManager.addItem(mkr)
                            clusterMarkers[trail.id] = mkr
                        }
                    }
                } finally {
                    realm.close()
                }
            } else if (mode == TrailMode.Lines) {
                // Marks that the restore step below is skipped in Lines mode; the query task gets
                // the highlight lists instead.
                needsRefresh = true
                // Queries for trails are done using background thread
                val polylineQuery = TrailQueryTask(
                    context,
                    map,
                    bounds,
                    polylines,
                    highlightedIds,
                    highlighted,
                    labelCache,
                    labelManager,
                    this
                )
                executor.submit(polylineQuery)
            }

            // Refresh any highlighted trails
            val polylinesClone = highlighted.toList()
            polylinesClone.forEach {
                it.onCameraMoved(map, position)
            }
            // If any highlighted polylines has been removed, bring them back
            if (highlightedIds.size > 0 && highlighted.size != highlightedIds.size && !needsRefresh) {
                val task = TrailLoadTask(
                    context, map,
                    highlightedIds,
                    highlightedIds,
                    labelCache,
                    labelManager,
                    polylines,
                    highlighted
                )
                executor.submit(task)
            }

            // Update the labels for the lines currently in view
            if (mode == TrailMode.Lines) {
                val labelBox = bounds.toBoundingBox()
                // Queued after the query task, so on the single thread it runs once that task has
                // finished.
                executor.submit(ViewportRenderTask(labelBox, polylines, labelManager, labelCache))
            }
            this.mode = mode
            // Reclusters in both Clusters and Lines modes.
            overlayManager.cluster()
        }
    }

    fun getHighlighted(): List<TrailPolyline> {
        // Returns the live synchronized list, not a copy.
        return highlighted
    }

    fun getHistoryManager(): TrailHistory {
        return historyManager
    }

    fun queryTrails(realm: Realm, bounds: LatLngBounds): RealmResults<Ride> {
        // Same edge-overlap test on trail bounds as the area query, in E6 units.
        val query = realm.where(Ride::class.java).beginGroup()
            .greaterThanOrEqualTo("r", bounds.westE6())            // Desired range of longitude
            .lessThanOrEqualTo("l", bounds.eastE6())
            .greaterThanOrEqualTo("t", bounds.southE6())          // Desired range of latitude
            .lessThanOrEqualTo("b", bounds.northE6()).endGroup()
        // Trails marked hidden are left out unless showRaces is set.
        val builder = if (!AppConfig.showRaces) {
            query.equalTo("hidden", false)
        } else {
            query
        }
        val res = builder.findAll()
        res.sort(arrayOf("deleted", "rating"), arrayOf(Sort.ASCENDING, Sort.DESCENDING))
        return res
    }

    /**
     * Highlight given trails on map and save them in history after a short delay.
     */
    fun highlight(ids: List<Int>) {
        highlightIds(ids)
        // Save in history
        if (ids.isNotEmpty()) {
            // Runs 1.5 s later on the main thread and stores the bounds the camera has then, which
            // is null if the projection is null.
            GlobalScope.launch(Dispatchers.Main) {
                delay(1500)
                val bounds = map.projection?.visibleRegion?.latLngBounds
                getHistoryManager().push(ids, bounds)
            }
        }
    }

    @Synchronized
    private fun highlightIds(ids: List<Int>) {
        clearHighlights()
        // Ids without a loaded polyline are still recorded, so a later update can load them.
        ids.forEach {
            val polyline = polylines[it]
            if (polyline != null) {
                polyline.showMarkers()
                highlighted.add(polyline)
                highlightedIds.add(it)
            } else {
                highlightedIds.add(it)
            }
        }

        selectionListener?.onHighlight(ids)
        // Bring label to top
        if (highlighted.size == 1 && highlightedIds.size == 1) {
            highlighted.first().showLabels(map)
        }
    }

    fun loadRideTrails() {
        val trailId = RideModeManager.getPinnedTrailId()
        val pinListener = object : PinUpdateable {
            override fun onPinChanged(polyline: TrailPolyline?) {
                setSelectedPolyline(polyline)
            }
        }
        // Loads the pinned ride trail on the executor; the listener passes the resulting polyline
        // to setSelectedPolyline.
        val labelTask = TrailLabelQuery(
            context,
            map,
            trailId,
            selectedPolyline,
            highlighted,
            labelCache,
            labelManager,
            polylines,
            pinListener
        )
        executor.submit(labelTask)
    }

    fun refreshOnUi() {
        val updateView = object : PolylineUpdateListener {
            override fun onPolylinesUpdated() {
                // Only an Activity context can post the refresh; with any other context the
                // callback does nothing.
                val act = context as? Activity
                act?.runOnUiThread {
                    update()
                }
            }
        }
        val updater = PolylineLabelUpdater(updateView, polylines)
        executor.submit(updater)
        // Runs at once on the calling thread, before the queued updater.
        clearOverlays()
    }

    fun restoreHistoryItem(historyItem: TrailHistory.TrailHistoryItem) {
        val bounds = historyItem.bounds
        if (bounds != null) {
            // Fits the saved bounds with a 1 pixel padding.
            val update = CameraUpdateFactory.newLatLngBounds(bounds, 1)
            map.animateCamera(update)
        }
        // Calls highlightIds rather than highlight, so restoring does not push the item to history
        // again.
        highlightIds(historyItem.ids)
    }

    fun setSelectedPolyline(trailPolyline: TrailPolyline?) {
        selectedPolyline = trailPolyline
    }

    fun setSelectionListener(listener: HighlightListener?) {
        selectionListener = listener
    }
}
