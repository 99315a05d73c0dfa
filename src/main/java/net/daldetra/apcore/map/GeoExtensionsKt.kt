/*
 * Maps a GeoPoint's latitude and longitude onto a projected point's x and y and back, and tests
 * whether two LatLngBounds overlap.
 */
package net.daldetra.apcore.map

import com.google.android.gms.maps.model.LatLngBounds
import geo.GeoPoint
import polyline.Point as ProjectedPoint

fun GeoPoint.geoPoint(): ProjectedPoint {
  return ProjectedPoint(this.latitude, this.longitude)
}

fun ProjectedPoint.projectedPoint(): GeoPoint {
  return GeoPoint(this.x, this.y)
}

// True when the two bounds overlap.
fun LatLngBounds.containsBounds(bounds: LatLngBounds): Boolean {
  // On each axis the other box must neither end below this box's start nor start above its end, so
  // shared edges count.
  return bounds.northeast.latitude >= this.southwest.latitude && bounds.southwest.latitude <= this.northeast.latitude &&
          bounds.northeast.longitude >= this.southwest.longitude && bounds.southwest.longitude <= this.northeast.longitude
}
