/*
 * Wraps a single LatLng as a clustering item for the marker clusterer, with an empty title and
 * snippet.
 */
package net.daldetra.apcore.map

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterItem

class MapMarkerItem(private val location: LatLng): ClusterItem {
   override fun getPosition() = location

   override fun getSnippet() = ""

   override fun getTitle() = ""
}
