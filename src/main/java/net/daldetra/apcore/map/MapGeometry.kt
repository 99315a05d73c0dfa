/*
 * Converts between the maps-utility Point and the polyline Point by copying x and y, and adds a
 * bounds test for LatLngBounds.
 */
package net.daldetra.apcore.map

import com.google.android.gms.maps.model.LatLngBounds
import polyline.Point

fun com.google.maps.android.geometry.Point.toProjectedPoint() : Point {
    return Point(x, y)
}

fun Point.toGeoPoint(): com.google.maps.android.geometry.Point {
    return com.google.maps.android.geometry.Point(x, y)
}

/**
 * Returns true when the other box's longitude range and latitude range each meet this box's
 * ranges, with edges inclusive. A box that only overlaps, or only shares an edge, also returns
 * true.
 */
fun LatLngBounds.containsBounds(other: LatLngBounds): Boolean
{
    val longitudeEntirelyContained = (other.northeast.longitude >= southwest.longitude) && (other.southwest.longitude <= northeast.longitude)

    val latitudeEntirelyContained = (other.northeast.latitude >= southwest.latitude) && (other.southwest.latitude <= northeast.latitude)
    return longitudeEntirelyContained && latitudeEntirelyContained
}
