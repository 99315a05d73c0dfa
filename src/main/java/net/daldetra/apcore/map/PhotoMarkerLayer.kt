/*
 * Map listener that shows a PhotoMarker for each SportActivityRecord inside the visible region
 * while the zoom is at least minZoom and AppConfig.showPhotos is on. Below that, it removes all
 * markers except the selected one. Two BidirectionalCaches keyed by record id hold the Marker and
 * the PhotoMarker. addPhoto and clearPhotos keep them in step, and a marker click maps the Marker
 * back to its id and then to its PhotoMarker. At most one marker is selected at a time.
 * pendingSelectedId lets a caller ask for a photo to be selected as soon as its marker is added.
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
import app.model.SportActivityRecord
import net.daldetra.apcore.models.toLatLng
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.AppConfig
import net.daldetra.apcore.openDataRealm

class PhotoMarkerLayer(context: Context, map: GoogleMap, private val selectedIconId: Int?) : BaseMapListener(context, map) {

  var listener: PhotoSelectionListener? = null
  var selectedMarker: PhotoMarker? = null
    private set
  /**
   * Id to select once its marker appears; cleared after it is selected in addPhoto.
   */
  var pendingSelectedId: Int? = null

  private val markersById = BidirectionalCache<Int, Marker>()
  private val photoMarkers = BidirectionalCache<Int, PhotoMarker>()
  private val iconGenerator = PhotoIconGenerator(context, selectedIconId)

  /**
   * Opened once at construction. When it is null, both queries return null and camera moves add no
   * markers.
   */
  private var realm: Realm? = AppCore.openDataRealm()

  val markers: BidirectionalCache<Int, Marker>
    get() = markersById

  /**
   * Markers already shown stay, because addPhoto skips known ids. Each move therefore only adds
   * newly visible photos, and markers that leave the view remain until the next clear.
   */
  override fun onCameraMove() {
    if (isZoomedEnough()) {
      val records = queryPhotos(map.projection.visibleRegion.latLngBounds)
      if (records != null) {
        for (record in records) {
          addPhoto(record)
        }
      }
    } else {
      // Even when zoomed out, a pending selection still gets its marker if that record lies inside
      // the view.
      clearPhotos()
      if (pendingSelectedId != null) {
        val mapPhoto = findPhoto(map.projection.visibleRegion.latLngBounds, pendingSelectedId!!)
        if (mapPhoto != null) {
          addPhoto(mapPhoto)
        }
      }
    }
  }

  /**
   * Returning false leaves the map's default marker-click behavior in place.
   */
  override fun onMarkerClick(marker: Marker): Boolean {
    if (marker != null && markersById.containsValue(marker)) {
      // The cache lookups are valid because containsValue just matched and both caches are always
      // written together.
      val idForMarker = markersById.getKeyForValue(marker)!!
      val photoMarker = photoMarkers.getValueForKey(idForMarker)!!
      selectMarker(photoMarker)
    } else {
      deselect()
    }
    return false
  }

  /**
   * A record whose id already has a marker is ignored, so repeated camera moves do not create
   * duplicates.
   */
  fun addPhoto(item: SportActivityRecord) {
    if (!markersById.containsKey(item.id)) {
      val marker = map.addMarker(MarkerOptions()
              .position(item.toLatLng()))
      // Unselected markers sit at zIndex 0, under the selected one at 5.
      marker.zIndex = 0f

      val photoMarker = PhotoMarker(iconGenerator, marker, item.getSecondaryUrl(AppCore.sport!!), item.id)
      markersById.put(item.id, marker)
      photoMarkers.put(item.id, photoMarker)

      // Example: with pendingSelectedId = 7, adding the record with id 7 selects it and clears the
      // pending id.
      if (pendingSelectedId != null && pendingSelectedId == item.id) {
        selectMarker(photoMarker)
        pendingSelectedId = null
      }
    }
  }

  /**
   * Removes every marker except the selected one from the map, then rebuilds both caches holding
   * only the selected entry, so it survives zooming out and still answers clicks.
   */
  fun clearPhotos() {
    for (photoMarker in photoMarkers.values()) {
      if (photoMarker != selectedMarker) {
        photoMarker.marker.remove()
      }
    }
    var selectedMarkerId: Int? = null
    if (selectedMarker != null) {
      // The id is read before clear(), because afterwards the reverse mapping is gone.
      selectedMarkerId = photoMarkers.getKeyForValue(selectedMarker!!)
    }
    markersById.clear()
    photoMarkers.clear()
    if (selectedMarkerId != null) {
      photoMarkers.put(selectedMarkerId, selectedMarker!!)
      markersById.put(selectedMarkerId, selectedMarker!!.marker)
    }
  }

  /**
   * Finds one record by id, but only if its x lies in (west, east] and its y in (south, north] of
   * the bounds. Otherwise it returns null.
   */
  fun findPhoto(bounds: LatLngBounds, id: Int): SportActivityRecord? {
    return if (realm != null)
      realm!!.where(SportActivityRecord::class.java)
              .greaterThan("x", bounds.westE6())
              .lessThanOrEqualTo("x", bounds.eastE6())
              .greaterThan("y", bounds.southE6())
              .lessThanOrEqualTo("y", bounds.northE6())
              .equalTo("id", id)
              .findFirst()
    else
      null
  }

  /**
   * Same half-open bounds filter as findPhoto, returning every matching record.
   */
  fun queryPhotos(bounds: LatLngBounds): RealmResults<SportActivityRecord>? {
    return if (realm != null)
      realm!!.where(SportActivityRecord::class.java)
              .greaterThan("x", bounds.westE6())
              .lessThanOrEqualTo("x", bounds.eastE6())
              .greaterThan("y", bounds.southE6())
              .lessThanOrEqualTo("y", bounds.northE6())
              .findAll()
    else
      null
  }

  fun isZoomedEnough(): Boolean {
    return map.cameraPosition.zoom >= minZoom && AppConfig.showPhotos
  }

  /**
   * Clears the old selection first, so at most one marker is selected. Re-selecting the current
   * marker sets it false and then true again, which reloads its icon twice.
   */
  fun selectMarker(marker: PhotoMarker) {
    deselect()
    listener?.onIdSelected(marker.id)
    marker.setSelected(true)
    // zIndex 5 draws the selected marker above the unselected ones at 0.
    marker.marker.zIndex = 5f
    selectedMarker = marker
  }

  /**
   * Does nothing when no marker is selected.
   */
  fun deselect() {
    selectedMarker?.let {
      it.setSelected(false)
      it.marker.zIndex = 0f
      selectedMarker = null
    }
  }

  override fun onMapClick(latLng: LatLng) {
    deselect()
  }

  companion object {
    /**
     * Zoom level at or above which photo markers are queried and added.
     */
    val minZoom = 14
  }
}
