/*
 * Cluster manager for MapMarkerItem that keeps its own reference to the renderer. That reference
 * lets camera-idle events reach the renderer and lets marker taps zoom in.
 */
package net.daldetra.apcore.map

import android.content.Context
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.view.ClusterRenderer
import com.google.maps.android.clustering.view.DefaultClusterRenderer

class TrailClusterManager(context: Context, private val map: GoogleMap): ClusterManager<MapMarkerItem>(context, map) {
   private var renderer: ClusterRenderer<MapMarkerItem>? = null

   /**
    * After the base handling, forwards the idle event to the renderer when it listens for camera
    * idle, then re-clusters for the new zoom.
    */
   override fun onCameraIdle() {
      super.onCameraIdle()
      (renderer as? GoogleMap.OnCameraIdleListener)?.onCameraIdle()
      cluster()
   }

   override fun onMarkerClick(marker: Marker): Boolean {
      val r = renderer
      var result = false

      // Consumes the tap only when the renderer maps this marker to a single item; otherwise it
      // returns false so the map's default tap handling runs.
      if (r is DefaultClusterRenderer<*> && marker != null && r.getClusterItem(marker) != null) {
         result = true

         // Zooms in one level centred on the tapped marker, e.g. from zoom 12 to 13.
         val update = CameraUpdateFactory.newLatLngZoom(marker.position, map.cameraPosition.zoom + 1)
         map.animateCamera(update)
      }

      return result
   }

   /**
    * onCameraIdle and onMarkerClick read the local copy, so renderers must be set through this
    * method.
    */
   override fun setRenderer(renderer: ClusterRenderer<MapMarkerItem>?) {
      super.setRenderer(renderer)
      this.renderer = renderer
   }
}
