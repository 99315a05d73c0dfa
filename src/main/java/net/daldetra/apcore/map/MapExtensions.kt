/*
 * Bridges Google Maps coordinates and the app's integer grid through GeoConverter, covering bounds
 * edges, bounding boxes and core locations. Also estimates ground meters per screen pixel, opens a
 * geo: URI for directions, and tests a point against a polygon with a crossing count.
 */
package net.daldetra.apcore.map

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import app.model.CoreLocation
import geo.BoundingBox
import util.GeoConverter
import geo.GeoPoint
import logging.Logger
import com.google.android.gms.maps.GoogleMap
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow

fun LatLngBounds.boundsBottom(): Int {
    return GeoConverter.latToY(this.southwest.latitude)
}

fun LatLngBounds.toBoundingBox(): BoundingBox {
    // Argument order is top (northeast latitude), left (southwest longitude), bottom, right.
    return CoreBoundingBox(
        this.boundsTop(),
        this.boundsLeft(),
        this.boundsBottom(),
        this.boundsRight()
    )
}

fun LatLng.toCoreLocation(): CoreLocation {
    return CoreLocation(this.coreX(), this.coreY())
}

fun LatLngBounds.boundsLeft(): Int {
    return GeoConverter.lngToX(this.southwest.longitude)
}

fun GoogleMap.metersPerPixel(): Float {
    // Scales a constant by the cosine of the camera latitude and halves it per zoom level. At
    // latitude 60 and zoom 1 this gives 156543.03392 × 0.5 / 2 ≈ 39135.76.
    return (cos(this.cameraPosition.target.latitude * Math.PI / 180) * 156543.03392 / 2.0.pow(
        this.cameraPosition.zoom.toDouble()
    )).toFloat()
}

fun LatLngBounds.boundsRight(): Int {
    return GeoConverter.lngToX(this.northeast.longitude)
}

fun LatLngBounds.boundsTop(): Int {
    return GeoConverter.latToY(this.northeast.latitude)
}

fun LatLng.coreX(): Int {
    return GeoConverter.lngToX(this.longitude)
}

fun LatLng.coreY(): Int {
    return GeoConverter.latToY(this.latitude)
}

fun Context.launchDirections(location: LatLng, name: String) {
    try {
        // The label reads "lat,lng(name)", URI-encoded, and is passed as the geo URI's q query.
        // Any exception, such as no activity handling the intent, is logged and swallowed.
        val label = Uri.encode(
            (location.latitude.toString()
                    + "," + location.longitude).toString() + "(" + name + ")"
        )
        val uri: Uri = Uri.parse(
            "geo:"
                    + location.latitude + "," + location.longitude + "?q=" + label
        )

        startActivity(Intent(Intent.ACTION_VIEW, uri))
    } catch (e: Exception) {
        Logger.e(e, "Error launching driving directions")
    }
}

/**
 * Edges join consecutive vertices only, so the shape closes only when the last vertex repeats the
 * first. Fewer than two vertices gives false.
 */
fun GeoPoint.isPointInPolygon(polygon: List<GeoPoint>): Boolean {
    if (polygon.size <= 1) {
        return false
    }

    var crossed = 0
    for (i in 1..polygon.size - 1) {
        val a: GeoPoint = polygon[i - 1]
        val b: GeoPoint = polygon[i]

        // A point strictly inside a horizontal edge counts as inside.
        if (a.y == b.y && a.y == this.y && this.x > min(a.x, b.x) && this.x < max(a.x, b.x)) {
            return true
        }
        // The half-open y range counts a vertex shared by two edges once. Only edges reaching the
        // point's x or further right can be crossed.
        if (this.y > min(a.y, b.y) && this.y <= max(a.y, b.y) && this.x <= max(a.x, b.x)) {
            if (a.y != b.y) {
                // The product is done in Long to avoid Int overflow. Division truncates toward
                // zero, and landing exactly on the edge counts as inside.
                val xIntercept = (this.y - a.y).toLong() * (b.x - a.x) / (b.y - a.y) + a.x
                if (xIntercept == this.x.toLong()) {
                    return true
                }
                if (a.x == b.x || this.x <= xIntercept) {
                    crossed++
                }
            }
        }
    }

    // An odd number of crossings means inside.
    return crossed % 2 != 0
}
