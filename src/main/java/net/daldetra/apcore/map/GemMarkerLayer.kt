/*
 * Shows gem markers on the map while zoomed in and tracks which one is selected. Camera moves
 * query the data realm for gems in the visible bounds and add a marker for each gem id not yet in
 * markersById. Zooming below MIN_ZOOM removes all of them. Selecting a marker swaps its icon and
 * reports its gem id to the listener. A gem requested before its marker exists is kept as
 * pendingGemId and selected once that marker is created.
 */
package net.daldetra.apcore.map

import android.content.Context
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import io.realm.Realm
import io.realm.RealmResults
import mapevents.BaseMapListener
import app.model.Gem
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.R
import net.daldetra.apcore.models.toLatLng
import net.daldetra.apcore.openDataRealm

class GemMarkerLayer(context: Context, map: GoogleMap) : BaseMapListener(context, map) {
    var listener: GemSelectionListener? = null
    private var selectedMarker: Marker? = null
    private var pendingGemId: Int? = null
    /**
     * Maps each gem id to its marker in both directions; the click check, selectGem and the
     * listener's id lookup all go through it.
     */
    val markersById = BidirectionalCache<Int, Marker>()

    /**
     * Opened once for the life of the layer; when it is null, queryGems returns null and no
     * markers are added.
     */
    private var realm: Realm? = AppCore.openDataRealm()

    fun clearMarkers() {
        markersById.values().forEach { it.remove() }
        markersById.clear()
        selectedMarker = null
    }

    fun getSelectedMarker(): Marker? {
        return selectedMarker
    }

    fun setPendingGemId(id: Int?) {
        this.pendingGemId = id
    }

    override fun onMapClick(position: LatLng) {
        // Deselect markers when tapping on the main map.
        deselectMarker()
    }

    override fun onMarkerClick(marker: Marker): Boolean {
        // Always deselect whatever is currently selected.
        deselectMarker()

        if (markersById.containsValue(marker)) {
            selectMarker(marker)
        }

        // Don't consume the event, we want other listeners and the default behavior (zooming) to
        // happen.
        return false
    }

    override fun onCameraMove() {
        if (isZoomedIn) {
            val bounds = map.projection.visibleRegion.latLngBounds
            val gems = queryGems(bounds)
            // Markers already in the cache are left as they are, so markers from earlier views
            // stay until the zoom drops below MIN_ZOOM.
            gems?.forEach { gem ->
                if (!markersById.containsKey(gem.id)) {
                    val marker = map.addMarker(
                        MarkerOptions()
                            .position(gem.toLatLng())
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.gem_marker))
                            .title(gem.title)
                    )
                    if (marker != null) {
                        markersById.put(gem.id, marker)
                        if (pendingGemId != null && pendingGemId == gem.id) {
                            selectMarker(marker)
                        }
                    }
                }
            }
        } else {
            clearMarkers()
        }
    }

    fun queryGems(bounds: LatLngBounds): RealmResults<Gem>? {
        return if (realm != null) {
            // The bounds are turned into the same integer x and y space as Gem's fields; the
            // comparisons are strict, so a gem lying exactly on an edge is left out.
            realm!!.where(Gem::class.java)
                    .greaterThan("x", bounds.westE6()).lessThan("x", bounds.eastE6())
                    .greaterThan("y", bounds.southE6()).lessThan("y", bounds.northE6())
                    .findAll()
        } else {
            null
        }
    }

    val isZoomedIn: Boolean
        get() = map.cameraPosition.zoom >= MIN_ZOOM

    fun selectGem(gemId: Int) {
        deselectMarker()
        // If the marker is not on the map yet, the id is stored and matched against new markers in
        // onCameraMove.
        markersById.getValueForKey(gemId)?.let { selectMarker(it) } ?: setPendingGemId(gemId)
    }

    fun deselectMarker() {
        selectedMarker?.let {
            // The icon is reset only for a marker still in the cache; clearMarkers has already set
            // selectedMarker to null.
            if (markersById.containsValue(it)) {
                it.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.gem_marker))
                selectedMarker = null
            }
        }
    }

    fun selectMarker(marker: Marker) {
        selectedMarker = marker
        marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.gem_marker_selected))
        listener?.onGemSelected(markersById.getKeyForValue(marker))
    }

    companion object {
        val MIN_ZOOM = 10
    }
}
