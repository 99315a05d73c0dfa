/*
 * Draws one logged track on a Google map as a single polyline with start and end markers, then
 * fits the camera to it. loadTrack clears earlier overlays, looks the entry up by id in the data
 * Realm and passes it to drawTrack. drawTrack converts the stored grid points to
 * latitude/longitude, draws them, and records every shape it adds in polylines or markers. Those
 * two lists are the only state: clearOverlays removes each recorded shape from the map and empties
 * the lists, and a map click does the same. drawTrack never clears, so calling it directly adds to
 * what is already shown.
 */
package net.daldetra.apcore.map

import android.content.Context
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import mapevents.BaseMapListener
import app.model.LogEntry
import app.model.parsePoints
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.R
import net.daldetra.apcore.openDataRealm
import org.json.JSONException
import util.DensityUtils
import util.GeoConverter

class TrackOverlay(
    context: Context,
    map: GoogleMap
) : BaseMapListener(context, map) {
    /**
     * Every shape drawTrack adds is kept here so clearOverlays can later take it off the map.
     */
    private val polylines: MutableList<Polyline> = ArrayList()
    private var markers: MutableList<Marker> = ArrayList()

    /**
     * The style is read once at construction: a colour resource, and a width of 2 dp converted to
     * pixels for this screen.
     */
    private var lineColor: Int = ContextCompat.getColor(context, R.color.ap_track)
    private var lineWidth: Float = DensityUtils.dpToPx(2.0f, context)

    /**
     * Each shape is removed from the map before its list is cleared, so no drawn shape loses the
     * reference needed to remove it.
     */
    private fun clearOverlays() {
        for (p in polylines) {
            p.remove()
        }
        polylines.clear()
        for (m in markers) {
            m.remove()
        }
        markers.clear()
    }

    /**
     * When no LogEntry has this id, only the clearing happens. The Realm stays open until
     * drawTrack returns, and use closes it afterwards.
     */
    @Throws(JSONException::class)
    fun loadTrack(id: Int) {
        clearOverlays()
        AppCore.openDataRealm().use { realm ->
            realm.where(LogEntry::class.java)
                .equalTo("id", id)
                .findFirst()?.also { entry ->
                    drawTrack(entry, map)
                }
        }
    }

    @Throws(JSONException::class)
    fun drawTrack(track: LogEntry, map: GoogleMap) {
        var maxLatitude = 0.0
        var minLatitude = 0.0
        var maxLongitude = 0.0
        var minLongitude = 0.0
        // first seeds all four bounds from the first point, and later points can only widen them.
        // Example: latitudes 45.1, 45.3 and 45.0 give min 45.0 and max 45.3.
        var first = true
        var latLng : LatLng? = null
        var lngStart : LatLng? = null
        val points = ArrayList<LatLng>()
        for (p in track.parsePoints()) {
            // Stored points are grid values, so y becomes latitude and x becomes longitude. After
            // the loop, latLng holds the last point, which the end marker uses.
            latLng = LatLng(GeoConverter.yToLatitude(p.y), GeoConverter.xToLongitude(p.x))
            points.add(latLng)
            if (lngStart == null) {
                lngStart = latLng
            }
            if (first) {
                maxLatitude = latLng.latitude
                minLatitude = latLng.latitude
                maxLongitude = latLng.longitude
                minLongitude = latLng.longitude
                first = false
            } else {
                if (latLng.latitude > maxLatitude) {
                    maxLatitude = latLng.latitude
                }
                if (latLng.latitude < minLatitude) {
                    minLatitude = latLng.latitude
                }
                if (latLng.longitude < minLongitude) {
                    minLongitude = latLng.longitude
                }
                if (latLng.longitude > maxLongitude) {
                    maxLongitude = latLng.longitude
                }
            }
        }
        // zIndex 1 draws the line above shapes left at the default z-index of 0.
        val options = PolylineOptions().addAll(points)
            .color(lineColor)
            .width(lineWidth)
            .zIndex(1.0f)
            .clickable(false)

        // DRAW TRACK
        val polyline: Polyline = map.addPolyline(options)
        polylines.add(polyline)

        // START MARKER
        lngStart?.run {
            // Only a non-null result from addMarker is recorded, so the markers list holds nothing
            // null to remove later.
            map.addMarker(
                MarkerOptions().position(this)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.trail_start))
                    .title(context.getString(R.string.trail_start))
            )
                ?.run {
                    markers.add(this)
                }
        }

        // END MARKER
        latLng?.run {
            map.addMarker(
                MarkerOptions().position(this)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.trail_end))
                    .title(context.getString(R.string.trail_end))
            )
                ?.run {
                    markers.add(this)
                }
        }
        // The bounds use the extreme latitude and longitude seen, not the start and end points, so
        // the whole line fits. The 12 dp padding keeps it away from the screen edges.
        val northeast = LatLng(maxLatitude, maxLongitude)
        val southwest = LatLng(minLatitude, minLongitude)
        val cameraPadding = DensityUtils.dpToPx(12.0f, context).toInt()
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(LatLngBounds(southwest, northeast), cameraPadding))
    }

    /**
     * Any tap on the map removes the track line and both markers.
     */
    override fun onMapClick(position: LatLng) {
        clearOverlays()
    }
}
