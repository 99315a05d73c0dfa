/*
 * Places direction arrows along a route of points as drawn on the current map screen, then passes
 * the finished list to the ArrowListener. computeArrows derives an arrow spacing from the route
 * length, meters per pixel and arrow size. It returns early, without calling the listener, when
 * the visible bounds' screen diagonal is shorter than two spacings. Otherwise it walks the points
 * with a running distance and drops an arrow each time that distance passes the next threshold,
 * unless an existing arrow is nearby on screen. run makes it postable as a Runnable, so the
 * listener is called on whichever thread runs it.
 */
package net.daldetra.apcore.map

import android.graphics.Point
import com.google.android.gms.maps.model.LatLngBounds
import net.daldetra.apcore.models.toLatLng
import com.google.android.gms.maps.Projection
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.sqrt

internal class ArrowCalculator(
    private val listener: ArrowListener,
    private val points: List<app.model.Point>,
    private val bounds: LatLngBounds,
    private val projection: Projection,
    private val length: Int,
    private val metersPerPixel: Float,
    private val maxArrowDimension: Float,
) :
    Runnable {
    fun computeArrows() {
        // Arrow count is the route length in pixels divided by nine arrow sizes, floored: length
        // 9000, metersPerPixel 10 and maxArrowDimension 10 give 900 px / 90 = 10 arrows.
        val arrows = floor((length / metersPerPixel).toDouble() / (maxArrowDimension * 9))
        // Meters between arrows, plus one: 9000 / 10 + 1 = 901. When arrows is 0 this becomes
        // infinite, and the diagonal check below then returns without calling the listener.
        val arrowLengthMeters = length.toFloat() / arrows + 1
        // The first arrow goes after half a spacing (450.5 in the example), and later ones one
        // spacing apart.
        var minimumDistance = arrowLengthMeters / 2
        // Despite its name, this holds the spacing in screen pixels: 901 / 10 = 90.1.
        val minimumDistanceMeters = arrowLengthMeters / metersPerPixel
        val pAdjusted = projection.toScreenLocation(bounds.northeast)
        val pAdjustedTl = projection.toScreenLocation(bounds.southwest)
        // Pixel length of the diagonal between the bounds' northeast and southwest corners.
        val hypot = sqrt(
            (abs(pAdjusted.x - pAdjustedTl.x) * abs(pAdjusted.x - pAdjustedTl.x) + abs(
                pAdjusted.y - pAdjustedTl.y
            ) * abs(pAdjusted.y - pAdjustedTl.y)).toDouble()
        )
        if (hypot < minimumDistanceMeters * 2) return  // zoomed too far to see arrows
        var currentDistance = 0f
        val arrowList = ArrayList<ArrowData>()
        for (index in points.indices) {
            val current = points[index]
            // Running total of each point's distance value, compared against the arrow threshold.
            currentDistance += current.distance
            val pAdjusted: Point = projection.toScreenLocation(current.toLatLng())
            if (currentDistance > minimumDistance) {
                var tooCloseForArrow = false
                for (arrowA in arrowList) {
                    val pAdjustedArrow: Point = projection.toScreenLocation(arrowA.point.toLatLng())
                    // Any existing arrow within two arrow sizes on screen blocks this point.
                    // Skipping does not advance the threshold, so the next qualifying point is
                    // tried instead.
                    if (Math.sqrt(
                            ((pAdjustedArrow.x - pAdjusted.x) * (pAdjustedArrow.x - pAdjusted.x) + (pAdjustedArrow.y - pAdjusted.y) * (pAdjustedArrow.y - pAdjusted.y)).toDouble()
                        ) <= maxArrowDimension * 2) {
                        tooCloseForArrow = true
                        break
                    }
                }
                if (tooCloseForArrow) continue  // we have an arrow too close already
                // The last point has no later point to aim the arrow at.
                if (index == points.size - 1) continue  // we're at the end
                // Look ahead, adding pixel distances until at least half the pixel spacing is
                // covered (45.05 px in the example) or the last point is reached. Point i is the
                // arrow's aim.
                var distance = current.distance / metersPerPixel
                var i = Math.min(points.size - 1, index + 1)
                while (distance < minimumDistanceMeters / 2 && i < points.size - 1) {
                    ++i
                    distance += points[i].distance / metersPerPixel
                }
                val aPoint = projection.toScreenLocation(points[index].toLatLng())
                val bPoint = projection.toScreenLocation(points[i].toLatLng())
                // atan2 of (a − b) points backward, and adding π turns it toward the later point.
                // The result lies in 0..2π, or 0..360 degrees, measured in screen axes where y
                // grows downward.
                val angle =
                    Math.PI + Math.atan2((aPoint.y - bPoint.y).toDouble(), (aPoint.x - bPoint.x).toDouble())
                val angleDeg = angle * 180 / Math.PI
                arrowList.add(ArrowData(current, angleDeg))
                // Thresholds run 0.5, 1.5, 2.5 … spacings along the route.
                minimumDistance += arrowLengthMeters
            }
        }
        listener.onArrowsReady(arrowList)
    }

    override fun run() {
        computeArrows()
    }
}
