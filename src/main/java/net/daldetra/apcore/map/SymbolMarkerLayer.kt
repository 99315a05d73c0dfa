/*
 * Shows track symbol markers from the Realm data store for the visible region once the zoom is at
 * least 14, and clears them all below that. Each marker is keyed by its symbol id in a
 * bidirectional cache. Selection swaps a marker's icon to its highlight variant and tells the
 * listener. Icons come from the symbol type: point-of-interest vectors are rasterised at a
 * dp-based size, and other types load a drawable resource directly. A symbol with no icon for its
 * state gets no marker at all.
 */
package net.daldetra.apcore.map

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import io.realm.Realm
import io.realm.RealmResults
import mapevents.BaseMapListener
import app.model.Track
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.models.SymbolType
import net.daldetra.apcore.models.toLatLng
import net.daldetra.apcore.models.toSymbolType
import net.daldetra.apcore.openDataRealm
import util.DensityUtils

class SymbolMarkerLayer (context: Context, map: GoogleMap) : BaseMapListener(context, map) {
    /**
     * The reverse lookup from marker to id is what selectMarker and deselectMarker use to find the
     * symbol again.
     */
    private val markersById = BidirectionalCache<String, Marker>()

    var listener : SymbolSelectionListener? = null
    var selectedMarker : Marker? = null
        private set

    private var realm: Realm? = AppCore.openDataRealm()

    /**
     * When a marker is created for this id during a camera move, it is selected straight away; the
     * value is never cleared here.
     */
    var selectedSymbolId: String? = null
    val markers get() : BidirectionalCache<String, Marker> {
        return this.markersById
    }

    /**
     * Also drops the selection, because the selected marker has just been removed from the map.
     */
    fun clearMarkers() {
        for (marker in markersById.values()) {
            marker.remove()
        }

        markersById.clear()
        selectedMarker = null
    }

    override fun onMapClick(position: LatLng) {
        deselectMarker()
    }

    /**
     * The current selection is always cleared first. The clicked marker is selected only if this
     * layer owns it, and false keeps the map's default click handling.
     */
    override fun onMarkerClick(marker: Marker): Boolean {
        deselectMarker()

        if (markersById.containsValue(marker)) {
            selectMarker(marker)
        }

        return false
    }

    override fun onCameraMove() {
        if (isZoomedEnough()) {
            val bounds = map.projection.visibleRegion.latLngBounds

            val symbols = querySymbolsInBounds(bounds)
            if (symbols != null) {
                for (item in symbols) {
                    // Ids already in the cache are skipped, so repeated camera moves do not
                    // duplicate markers.
                    if (!markersById.containsKey(item.id)) {
                        val icon = createIcon(item, false)
                        if (icon != null) {
                            // The marker is created with the normal, unselected icon, and its
                            // title is taken from the symbol.
                            val marker = map.addMarker(
                                MarkerOptions()
                                    .position(item.toLatLng())
                                    .icon(icon)
                                    .title(item.title)
                            )

                            if (marker != null) {
                                markersById.put(item.id, marker)

                                if (selectedSymbolId == item.id) {
                                    selectMarker(marker)
                                }
                            }
                        }
                    }
                }
            }
        }
        else {
            clearMarkers()
        }
    }

    fun findSymbolById(id: String): Track? {
        val r = this.realm
        if (r == null) {
            return null
        }
        return r.where(Track::class.java)
            .equalTo("id", id)
            .findFirst()
    }

    fun querySymbolsInBounds(bounds: LatLngBounds): RealmResults<Track>? {
        val r = this.realm
        if (r == null) {
            return null
        }
        // Strict comparisons against the bounds' E6 values leave out symbols lying exactly on an
        // edge.
        return r.where(Track::class.java)
            .greaterThan("x", bounds.westE6())
            .lessThan("x", bounds.eastE6())
            .greaterThan("y", bounds.southE6())
            .lessThan("y", bounds.northE6())
            .findAll()
    }

    fun isZoomedEnough(): Boolean {
        val zoom = map.cameraPosition.zoom
        return zoom >= 14
    }

    /**
     * Looks up the symbol again by id to build its highlighted icon. If no icon exists, the
     * current icon stays but the marker still becomes selected and the listener is notified.
     */
    fun selectMarker(marker: Marker) {
        val id = markersById.getKeyForValue(marker)
        if (id != null) {
            val s = findSymbolById(id)
            if (s != null) {
                val icon = createIcon(s, true)
                if (icon != null) {
                    marker.setIcon(icon)
                }

                selectedMarker = marker

                if (listener != null) {
                    listener!!.onSymbolSelected(s.id)
                }
            }
        }
    }

    /**
     * selectedMarker is reset only when both the id and the symbol are found, so a marker whose
     * symbol has gone from the store stays recorded as selected.
     */
    fun deselectMarker() {
        if (selectedMarker != null) {
            val id = markersById.getKeyForValue(selectedMarker!!)
            if (id != null) {
                val s = findSymbolById(id)
                if (s != null) {
                    val icon = createIcon(s, false)
                    if (icon != null) {
                        selectedMarker!!.setIcon(icon)
                    }

                    selectedMarker = null
                }
            }
        }
    }

    /**
     * The icon resource comes from the symbol type, and the highlight variant is used when
     * selected. A null resource id returns null, so no marker is added for that state.
     */
    private fun createIcon(sym: Track, selected: Boolean) : BitmapDescriptor? {
        val sType = sym.toSymbolType()

        val iconId = if (selected) { sType.highlightIconRes } else { sType.iconRes }

        if (iconId != null) {
            val result = if ((sym.toSymbolType()) == SymbolType.poi) {
                createVectorIcon(iconId, selected)
            }
            else {
                BitmapDescriptorFactory.fromResource(iconId)
            }

            return result
        }

        return null
    }

    private fun createVectorIcon(vectorResId: Int, selected: Boolean) : BitmapDescriptor? {
        // below line is use to generate a drawable.

        val size = if (selected) {
            30
        }
        else {
            20
        }

        val pxSize = DensityUtils.dpToPx(size.toFloat(), context).toInt()

        // If the drawable cannot be loaded, this returns null and the caller keeps or skips the
        // icon.
        val drawable: Drawable? = ContextCompat.getDrawable(context, vectorResId)

        if (drawable != null) {
            // below line is use to set bounds to our vector drawable.
            drawable.setBounds(0, 0, pxSize, pxSize)

            // below line is use to create a bitmap for our
            // drawable which we have added.
            val bitmap = Bitmap.createBitmap(pxSize, pxSize, Bitmap.Config.ARGB_8888)

            // below line is use to add bitmap in our canvas.
            val canvas = Canvas(bitmap)

            // below line is use to draw our
            // vector drawable in canvas.
            drawable.draw(canvas)

            // after generating our bitmap we are returning our bitmap.
            return BitmapDescriptorFactory.fromBitmap(bitmap)
        }

        return null
    }
}
