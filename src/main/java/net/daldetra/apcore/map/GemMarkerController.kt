/*
 * Shows gem markers from the data Realm on a Google map while the zoom is at least 10, and tracks
 * one selected marker. Each camera move queries gems inside the visible bounds and adds markers
 * only for ids not yet cached. Zooming out removes them all. Map clicks deselect, and marker
 * clicks deselect then select a marker this controller owns. Selection swaps the icon and reports
 * the gem id to the GemSelectionListener. selectGem on a gem without a marker stores a pending id,
 * which onCameraMove honours once it creates that marker.
 */
package net.daldetra.apcore.map

import android.content.Context
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import app.model.Gem
import net.daldetra.apcore.models.toLatLng
import io.realm.Realm
import io.realm.RealmResults
import mapevents.BaseMapListener
import com.google.android.gms.maps.GoogleMap
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.R
import net.daldetra.apcore.openDataRealm
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

class GemMarkerController(context: Context, map: GoogleMap) : BaseMapListener(context, map) {
    /**
     * Gem id to marker, looked up both ways. selectGem goes by id, and marker clicks and
     * selectMarker go by marker.
     */
    private val markers: BidirectionalCache<Int, Marker>
    private var gemListener: GemSelectionListener? = null
    var selectedMarker: Marker? = null
        private set
    private var pendingGemId: Int? = null
    /**
     * When null, queryGemsInBounds returns null and no markers are ever added.
     */
    private val realm: Realm?

    init {
        this.realm = AppCore.openDataRealm()
        this.markers = BidirectionalCache()
    }

    override fun onMapClick(lng: LatLng) {
        deselectMarker()
    }

    override fun onCameraMove() {
        if (this.isZoomedIn) {
            val bounds = map.projection.visibleRegion.latLngBounds
            val g = queryGemsInBounds(bounds)
            if (g != null) {
                for (gem in g) {
                    // Only new ids get a marker, so repeated camera moves don't duplicate them.
                    // Markers that leave the view stay until a zoom-out clears them.
                    if (!markers.containsKey(gem.id)) {
                        val newMarker = map.addMarker(
                            MarkerOptions()
                                .position(gem.toLatLng())
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.gem_marker))
                                .title(gem.title)
                        )
                        markers.put(gem.id, newMarker)
                        // Completes an earlier selectGem for a gem that had no marker yet. The
                        // pending id is left set.
                        if (pendingGemId != null && pendingGemId == gem.id) {
                            selectMarker(newMarker)
                        }
                    }
                }
            }
        } else {
            // Below the minimum zoom every marker is removed, which also drops the selection.
            clearMarkers()
        }
    }

    fun clearMarkers() {
        for (m in markers.values()) {
            m.remove()
        }

        markers.clear()
        // The selected marker was removed with the rest, so its reference is dropped.
        selectedMarker = null
    }


    override fun onMarkerClick(marker: Marker): Boolean {
        deselectMarker()

        marker?.let {
            // Markers not in the cache are ignored, and the click leaves nothing selected.
            if (markers.containsValue(it)) {
                selectMarker(it)
            }
        }
        return false
    }

    /**
     * Does not restore the previous selection's icon, so callers deselect first. The listener gets
     * the gem id through a reverse lookup.
     */
    fun selectMarker(m: Marker) {
        selectedMarker = m

        m.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.gem_marker_selected))

        if (gemListener != null) {
            gemListener!!.onGemSelected(markers.getKeyForValue(m))
        }
    }

    fun getMarkers(): BidirectionalCache<Int, Marker> {
        return this.markers
    }

    /**
     * Exclusive on all four sides: gems whose x or y lies exactly on an edge are left out.
     */
    fun queryGemsInBounds(bounds: LatLngBounds): RealmResults<Gem>? {
        if (realm == null) {
            return null
        }

        return realm.where(Gem::class.java)
            .greaterThan("x", bounds.westE6())
            .lessThan("x", bounds.eastE6())
            .greaterThan("y", bounds.southE6())
            .lessThan("y", bounds.northE6())
            .findAll()
    }

    /**
     * True at zoom 10 or above. Fractional zooms such as 9.9 count as zoomed out.
     */
    val isZoomedIn: Boolean
        get() = map.cameraPosition.zoom >= MIN_ZOOM

    fun selectGem(gemId: Int) {
        val m = markers.getValueForKey(gemId)

        if (m != null) {
            deselectMarker()
            selectMarker(m)
        } else {
            // Remembered until onCameraMove next creates this gem's marker.
            pendingGemId = gemId
        }
    }

    fun setPendingGemId(gemId: Int?) {
        this.pendingGemId = gemId
    }

    fun setGemListener(listener: GemSelectionListener?) {
        this.gemListener = listener
    }

    fun deselectMarker() {
        // The icon is reset only while the marker is still cached. Otherwise selectedMarker is
        // left as it is.
        if (selectedMarker != null && markers.containsValue(selectedMarker!!)) {
            selectedMarker!!.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.gem_marker))
            selectedMarker = null
        }
    }

    companion object {
        fun getMinZoom(): Int {
            return MIN_ZOOM
        }

        private val MIN_ZOOM = 10
    }
}
