/*
 * Draws every cluster as a count-badge marker, reusing bitmaps for counts already seen.
 */
package net.daldetra.apcore.map

import android.content.Context
import android.util.SparseArray
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.view.DefaultClusterRenderer

class TrailClusterRenderer(context: Context, map: GoogleMap, manager: ClusterManager<MapMarkerItem>) : DefaultClusterRenderer<MapMarkerItem>(context, map, manager) {
   private val iconGenerator = GroupIconGenerator(context)
   /**
    * Icons are keyed by cluster size, so clusters with the same count share one bitmap; this class
    * only adds entries and never removes them.
    */
   private val iconCache = SparseArray<BitmapDescriptor>()

   /**
    * Looks up or builds the icon for this cluster's size. E.g. a cluster of 5 gets an icon
    * labelled 5 and the title "5 trails", and the next 5-item cluster reuses that icon.
    */
   override fun onBeforeClusterRendered(cluster: Cluster<MapMarkerItem>, markerOptions: MarkerOptions) {
      val count = cluster.size
      var bitmapDescriptor = iconCache.get(count)

      if(bitmapDescriptor == null) {
         bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(iconGenerator.renderWithLabel(cluster.size.toString()))
         iconCache.put(count, bitmapDescriptor)
      }

      markerOptions?.icon(bitmapDescriptor)?.title("${cluster.size} trails")
   }

   /**
    * Returning true makes even a one-item cluster render as a badge rather than as an individual
    * marker.
    */
   override fun shouldRenderAsCluster(cluster: Cluster<MapMarkerItem>): Boolean {
      return true
   }
}
