/*
 * Shows photo markers for the visible map region while the zoom is at least 14 and photos are
 * enabled in AppConfig, and tracks one selected marker. Each camera move adds a marker for every
 * photo in view that is not already shown. Below that zoom, or with photos off, every marker
 * except the selected one is removed. Two caches keyed by photo id hold the Marker and its
 * PhotoMarkerTarget, and they must stay in step because a click resolves marker to id to target. A
 * pendingSelectionId is selected and cleared as soon as a marker for that id is added.
 */
package net.daldetra.apcore.map

import android.content.Context
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import io.realm.Realm
import io.realm.RealmResults
import mapevents.BaseMapListener
import app.model.Photo
import net.daldetra.apcore.AppConfig
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.models.toLatLng
import net.daldetra.apcore.openDataRealm

class PhotoMarkerOverlay(
    context: Context,
    map: GoogleMap,
    private val selectedIconId: Int?
) : BaseMapListener(context, map) {
    companion object Settings
    {
        private val MIN_ZOOM: Int = 14

        val minZoom: Int get() = MIN_ZOOM
    }

    var selectionListener: PhotoSelectionListener? = null

    /**
     * Marker lookup by photo id and back; onMarkerClick uses the reverse direction to find the
     * clicked photo.
     */
    private val markersById = BidirectionalCache<Int, Marker>()
    /**
     * Holds the PhotoMarkerTarget for each id, which also keeps each icon-loading target
     * referenced for as long as its marker is shown.
     */
    private val photoMarkersById = BidirectionalCache<Int, PhotoMarkerTarget>()

    private val iconGenerator = IconGenerator(context, selectedIconId)

    var selectedMarker : PhotoMarkerTarget? = null
        private set

    var pendingSelectionId: Int? = null

    val markers get() : BidirectionalCache<Int, Marker> {
        return this.markersById
    }

    /**
     * Opened once at construction. If it is null, both queries return null and no markers are ever
     * added.
     */
    private var realm: Realm? = AppCore.openDataRealm()

    override fun onMapClick(position: LatLng) {
        deselectMarker()
    }

    /**
     * Returning false leaves the map's default marker-click handling in place. A click on a marker
     * this overlay does not own clears the current selection.
     */
    override fun onMarkerClick(marker: Marker): Boolean {
        if (markersById.containsValue(marker)) {
            val id = markersById.getKeyForValue(marker)
            if (id != null) {
                val p = photoMarkersById.getValueForKey(id)
                if (p != null) {
                    selectMarker(p)
                }
            }
        } else {
            deselectMarker()
        }

        return false
    }

    override fun onCameraMove() {
        if (shouldShowPhotos()) {
            val bounds = map.projection.visibleRegion.latLngBounds

            val photos = queryPhotosInBounds(bounds)
            if (photos != null) {
                for (item in photos) {
                    addPhotoMarker(item)
                }
            }
        }
        else {
            // While zoomed out, the pending photo is still added if it lies in view, so a
            // requested selection can appear before the zoom threshold is reached.
            resetMarkers()

            if (pendingSelectionId != null) {
                val bounds = map.projection.visibleRegion.latLngBounds
                val photo = findPhotoById(bounds, pendingSelectionId!!)

                if (photo != null) {
                    addPhotoMarker(photo)
                }
            }
        }
    }

    fun addPhotoMarker(item: Photo) {
        // Camera moves repeat over the same region, so photos that already have a marker are
        // skipped.
        if (!markersById.containsKey(item.id)) {

            // The marker starts without a custom icon; PhotoMarkerTarget hides it until its
            // thumbnail has loaded.
            val marker = map.addMarker(
                MarkerOptions()
                .position(item.toLatLng())
            )

            if (marker != null) {
                marker.setZIndex(0F)

                // Create Bitmap for UI

                val sport = AppCore.sport!!
                val photoMarker = PhotoMarkerTarget(
                    iconGenerator,
                    marker,
                    item.getSecondaryUrl(sport),
                    item.id
                )

                markersById.put(item.id, photoMarker.marker)
                photoMarkersById.put(
                    item.id,
                    photoMarker
                )

                // Selecting here, once the marker is registered in both caches, lets a selection
                // requested before the marker existed take effect when it appears.
                if (pendingSelectionId != null) {
                    val pendingId = pendingSelectionId!!
                    val itemId = item.id
                    if (pendingId == itemId) {
                        selectMarker(photoMarker)
                        pendingSelectionId = null
                    }
                }
            }
        }
    }

    /**
     * The selected marker's id is read before the caches are cleared. The marker is then put back
     * into both caches, so it stays on the map and clickable while all others are removed.
     */
    fun resetMarkers() {
        for (marker in photoMarkersById.values()) {
            if (marker != selectedMarker) {
                marker.marker.remove()
            }
        }

        val selectedItem = if (selectedMarker != null) {
            photoMarkersById.getKeyForValue(selectedMarker!!)
        }
        else {
            null
        }

        markersById.clear()
        photoMarkersById.clear()

        if (selectedItem != null) {
            photoMarkersById.put(selectedItem, selectedMarker!!)
            markersById.put(selectedItem, selectedMarker!!.marker)
        }
    }

    fun findPhotoById(bounds: LatLngBounds, id: Int): Photo? {
        val r = this.realm
        if (r == null) {
            return null
        }
        // Filters on x and y against the bounds' E6 values with strict comparisons, so a photo
        // lying exactly on an edge is not found.
        return r.where(Photo::class.java)
            .greaterThan("x", bounds.westE6())
            .lessThan("x", bounds.eastE6())
            .greaterThan("y", bounds.southE6())
            .lessThan("y", bounds.northE6())
            .equalTo("id", id)
            .findFirst()
    }

    fun queryPhotosInBounds(bounds: LatLngBounds): RealmResults<Photo>? {
        val r = this.realm
        if (r == null) {
            return null
        }
        return r.where(Photo::class.java)
            .greaterThan("x", bounds.westE6())
            .lessThan("x", bounds.eastE6())
            .greaterThan("y", bounds.southE6())
            .lessThan("y", bounds.northE6())
            .findAll()
    }

    fun shouldShowPhotos(): Boolean {
        val zoom = map.cameraPosition.zoom
        // The zoom is a float compared with the Int 14, so 13.9 hides photos and 14.0 shows them.
        return zoom >= MIN_ZOOM && AppConfig.showPhotos
    }

    /**
     * Deselecting first keeps at most one marker highlighted. The listener is told about the new
     * id before the highlight is applied, and z-index 5 draws the marker above the others, which
     * sit at 0.
     */
    fun selectMarker(marker: PhotoMarkerTarget) {
        deselectMarker()

        selectionListener?.onIdSelected(marker.photoId)

        marker.highlighted = true
        marker.marker.setZIndex(5F)
        selectedMarker = marker
    }

    /**
     * Restores the normal icon and z-index 0; does nothing when nothing is selected.
     */
    fun deselectMarker() {
        selectedMarker?.let {
            it.highlighted = false
            it.marker.setZIndex(0F)
            selectedMarker = null
        }
    }
}
