/*
 * Shows one marker per area spot at low zoom, labelled with its trail count. Each update maps the
 * camera zoom to a spot level, and a change of level wipes every marker. Spots of that level whose
 * bounds overlap the visible region are then read from Realm, and markers are added for any not
 * yet shown. The markers map, keyed by spot id, is the state shared by clearMarkers and update, so
 * while panning at the same level an area keeps its existing marker.
 */
package net.daldetra.apcore.map

import android.content.Context
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import io.realm.Realm
import io.realm.RealmResults
import mapevents.BaseMapListener
import app.model.Spot
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.models.queryTrailsInBounds
import net.daldetra.apcore.models.toLatLng
import net.daldetra.apcore.openDataRealm
import net.daldetra.aputils.App
import java.util.Collections
import java.util.LinkedHashMap

/**
 * Used to display markers on map for areas which group trails, such as a national park.
 */
class AreaMarkerManager(context: Context, map: GoogleMap) : BaseMapListener(context, map) {
    /**
     * Level used by the previous update. It is null before the first update and whenever the zoom
     * needs no markers, and it is compared with the new level to decide whether to wipe.
     */
    private var level: Int? = null
    /**
     * Spot id to marker, insertion-ordered and wrapped for synchronized access. An entry is only
     * added when the count is positive, so a spot with no trails is queried again on every update.
     */
    private val markers = Collections.synchronizedMap(LinkedHashMap<Int, Marker>())
    private val iconFactory = GroupIconGenerator(context)
    /**
     * Opened at construction and used by queryAreas; update opens and closes its own instance for
     * counting trails.
     */
    private var realm: Realm? = AppCore.openDataRealm()

    companion object ZoomLevelMapper {
        // Above zoom 7 both app modes return null. In NationalParks mode any lower zoom is level
        // 0; otherwise zoom below 4.5 is 0 and 4.5 up to 7 is 1, so zoom 5.2 gives 1.
        fun levelForZoom(zoomLevel: Float): Int? {
            return if (App.NationalParks == AppCore.app) {
                // National park mode
                if (zoomLevel < 7.0f) {
                    0
                } else {
                    null
                }
            } else {
                // Trails mode
                if (zoomLevel < 4.5) {
                    0
                } else if (zoomLevel < 7.0f) {
                    1
                } else {
                    null
                }
            }
        }

    }

    fun clearMarkers() {
        markers.forEach { it.value.remove() }
        markers.clear()
    }

    fun queryAreas(bounds: LatLngBounds, level: Int): RealmResults<Spot>? {
        // Overlap test in E6 units: a spot matches when its r edge is at or east of the view's
        // west edge, its l edge at or west of the east edge, and likewise t and b against south
        // and north. Returns null when realm is null.
        return realm?.where(Spot::class.java)?.equalTo("level", level)
            ?.beginGroup()?.greaterThanOrEqualTo("r", bounds.westE6())            // Desired range of longitude
            ?.lessThanOrEqualTo("l", bounds.eastE6())?.greaterThanOrEqualTo("t", bounds.southE6())          // Desired range of latitude
            ?.lessThanOrEqualTo("b", bounds.northE6())?.endGroup()?.findAll()
    }

    override fun update() {
        val realm = AppCore.openDataRealm()
        try {
            val position = map.cameraPosition
            val l = levelForZoom(position.zoom)
            // The comparison includes null, so going from level 1 to null clears here as well as
            // in the else branch.
            if (l != level) {
                // Every time a levels change remove all the markers
                clearMarkers()
            }
            if (l != null) {
                val bounds = map.projection.visibleRegion.latLngBounds
                val areas = queryAreas(bounds, l)
                areas?.forEach {
                    if (!markers.containsKey(it.id)) {
                        // A positive precomputed numTrails is used directly; otherwise the count
                        // comes from querying trails within the spot's bounds on the local realm.
                        // A count of zero adds no marker.
                        val cnt = if (it.numTrails > 0) {
                            it.numTrails
                        } else {
                            it.queryTrailsInBounds(realm).size
                        }
                        if (cnt > 0) {
                            val icon = iconFactory.renderWithLabel(cnt.toString())
                            val marker =
                                MarkerOptions().position(it.toLatLng())
                            val bmd = BitmapDescriptorFactory.fromBitmap(icon)
                            marker.icon(bmd)
                            val areaMarker = map.addMarker(marker)
                            markers[it.id] = areaMarker
                        }
                    }
                }
            } else {
                // null levels need no markers
                clearMarkers()
            }
            level = l
        } finally {
            // Runs even if a query throws. Results read through this realm must not be used after
            // this point.
            realm.close()
        }
    }
}
