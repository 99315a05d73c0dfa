/*
 * Draws one stored activity track on the map as a polyline with start and end markers, then fits
 * the camera to it. showTrackById clears earlier overlays, loads the track from the data Realm and
 * passes it to drawTrack. drawTrack records every overlay it adds in the polylines and markers
 * lists. clearOverlays empties that shared state before each new track and on any map tap.
 */
package net.daldetra.apcore.map

import android.content.Context
import androidx.core.content.ContextCompat
import mapevents.BaseMapListener
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import app.model.ActivityPoint
import net.daldetra.apcore.R
import app.model.parsePoints
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.openDataRealm
import util.GeoConverter
import util.DensityUtils

class TrailRenderer(context: Context, map: GoogleMap) : BaseMapListener(context,map) {
   private val polylines = mutableListOf<Polyline>()
   private var markers = mutableListOf<Marker>()

   private var trailColor = ContextCompat.getColor(context, R.color.ap_track)
   private var lineWidth = DensityUtils.dpToPx(2.0f, context)

   /**
    * Removes each overlay from the map, then empties the lists so they hold only what the next
    * draw adds.
    */
   private fun clearOverlays() {
      polylines.forEach {
         it.remove()
      }
      polylines.clear()

      markers.forEach {
         it.remove()
      }
      markers.clear()
   }

   /**
    * Drawing runs inside use, while the Realm is still open, because the managed track is read
    * there; an unknown id leaves the map empty after clearing.
    */
   fun showTrackById(id: Int) {
      clearOverlays()

      val realm = AppCore.openDataRealm()

      realm.use {
         val t = it.where(ActivityPoint::class.java).equalTo("id", id).findFirst()

         if (t != null) drawTrack(t, map)
      }
   }
   /**
    * Converts each point's x/y with GeoConverter, draws the line, adds markers at the first and
    * last points and moves the camera to the points' bounding box. It does not clear earlier
    * overlays itself.
    */
   fun drawTrack(track: ActivityPoint, map: GoogleMap) {
      var end: LatLng? = null
      var start: LatLng? = null

      // These start at 0 but are overwritten by the first point, so with at least one point the 0
      // never enters the box.
      var maxLat = 0.0
      var minLat = 0.0
      var maxLong = 0.0
      var minLong = 0.0
      var needStartPt = true

      // Collects the track's points while tracking their bounding box
      val locations = track.parsePoints().map { point ->
         end = LatLng(GeoConverter.yToLatitude(point.y), GeoConverter.xToLongitude(point.x))

         if(needStartPt) {
            start = end
            needStartPt = false
            maxLat = end!!.latitude
            minLat = end!!.latitude
            maxLong = end!!.longitude
            minLong = end!!.longitude
         } else {
            // E.g. points at (lat 10, long 20), (12, 18) and (11, 25) give a box from 10,18 to
            // 12,25.
            maxLat = if(end!!.latitude > maxLat) end!!.latitude else maxLat
            minLat = if(end!!.latitude < minLat) end!!.latitude else minLat
            maxLong = if(end!!.longitude > maxLong) end!!.longitude else maxLong
            minLong = if(end!!.longitude < minLong) end!!.longitude else minLong
         }

         // After the loop, end holds the last point, which the end marker uses below.
         end!!
      }

      val options = PolylineOptions()
            .addAll(locations)
            .color(trailColor)
            .width(lineWidth)
            .zIndex(1.0f)
            .clickable(false)
      val pll = map.addPolyline(options)
      polylines.add(pll)

      if(start != null) {
         start?.let {
            val m = map.addMarker(MarkerOptions()
                  .position(it)
                  .icon(BitmapDescriptorFactory.fromResource(R.drawable.trail_start))
                  .title(context.getString(R.string.trail_start)))

            markers.add(m)
         }
      }

      if(end != null) {
         end?.let {
            val m = map.addMarker(MarkerOptions()
                  .position(it)
                  .icon(BitmapDescriptorFactory.fromResource(R.drawable.trail_end))
                  .title(context.getString(R.string.trail_end)))

            markers.add(m)
         }
      }

      // Built directly from the tracked extremes, with the south-west corner first.
      val boundsBuilder = LatLngBounds(LatLng(minLat, minLong), LatLng(maxLat, maxLong))
      // 12 dp of padding keeps the line and markers off the map edge.
      val padding = DensityUtils.dpToPx(12.0f, context).toInt()
      val cu = CameraUpdateFactory.newLatLngBounds(boundsBuilder, padding)
      map.moveCamera(cu)
   }

   /**
    * Any tap on the map removes the drawn track and its markers.
    */
   override fun onMapClick(point: LatLng) { clearOverlays() }
}
