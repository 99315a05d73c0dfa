/*
 * Extension helpers that convert map coordinates into the integer x and y space of stored records,
 * estimate the map scale, open an external map app, and test whether a point lies inside a
 * polygon.
 */
package net.daldetra.apcore.map

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import geo.BoundingBox
import util.GeoConverter
import geo.GeoPoint
import logging.Logger
import app.model.CoreLocation
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow

fun LatLngBounds.westE6() = GeoConverter.lngToX(southwest.longitude)
fun LatLngBounds.eastE6() = GeoConverter.lngToX(northeast.longitude)
fun LatLngBounds.northE6() = GeoConverter.latToY(northeast.latitude)
fun LatLngBounds.southE6() = GeoConverter.latToY(southwest.latitude)

fun LatLng.longitudeE6() = GeoConverter.lngToX(longitude)
fun LatLng.latitudeE6() = GeoConverter.latToY(latitude)
fun LatLng.toCoreLocation() = CoreLocation(longitudeE6(), latitudeE6())

fun LatLngBounds.toBoundingBox(): BoundingBox = CoreBoundingBox(northE6(), westE6(), southE6(), eastE6())

fun GoogleMap.metersPerPixel(): Float
{
	val initialResolution = 156543.03392
	// Web Mercator ground resolution: the zoom-0 value at the equator, halved for each zoom level
	// and scaled by cos(latitude). At zoom 10 on the equator this is about 152.9 meters per pixel.
	val resolution = (initialResolution * cos(cameraPosition.target.latitude * Math.PI / 180) / 2.0.pow(cameraPosition.zoom.toDouble())).toFloat()
	return resolution
}

fun Context.openDirections(location: LatLng, name: String)
{
	try
	{
		val label = Uri.encode("${location.latitude},${location.longitude}($name)")
		val uri = Uri.parse("geo:${location.latitude},${location.longitude}?q=$label")
		val intent = Intent(Intent.ACTION_VIEW, uri)
		this.startActivity(intent)
	}
	catch (ex: Exception)
	{
		// Any failure, such as no app able to handle the geo URI, is logged instead of thrown.
		Logger.e(ex, "Error launching driving directions")
	}
}

fun GeoPoint.isInsidePolygon(polygon: List<GeoPoint>): Boolean
{
	val size = polygon.size
	if (size <= 1) return false

	var count = 0
	var xIntercept: Long
	// Counts the edges crossed by a ray from the point toward larger y. Edges join consecutive
	// list entries only, so the list must repeat its first vertex to close the ring.
	for (i in 1 until size)
	{
		val p1 = polygon[i - 1]
		val p2 = polygon[i]

		// It's on a polygon line
		if (p1.x == p2.x && this.x == p1.x && this.y > min(p1.y, p2.y) && this.y < max(p1.y, p2.y)) return true

		if (this.x > min(p1.x, p2.x) && this.x <= max(p1.x, p2.x) && this.y <= max(p1.y, p2.y))
		{
			if (p1.x != p2.x)
			{
				// Long arithmetic keeps the product from overflowing Int. Example: edge
				// (10,10)-(0,10) and point (5,5) give an intercept of 10, above the point, so
				// count becomes 1.
				xIntercept = (this.x - p1.x).toLong() * (p2.y - p1.y) / (p2.x - p1.x) + p1.y
				// It's on a polygon joint
				if (xIntercept == this.y.toLong()) return true

				if (p1.y == p2.y || this.y <= xIntercept) count++
			}
		}
	}
	return count % 2 != 0
}
