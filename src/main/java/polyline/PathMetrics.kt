/*
 * Geometry helpers for the angle at a vertex, linear interpolation between two points, and the
 * total length of a polyline.
 */
package polyline

import kotlin.math.acos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

object PathMetrics {

    fun angle( p0: Point,  p1: Point,  p2: Point): Double {
        val a1 = p1.x - p0.x
        val a2 = p1.y - p0.y
        val b1 = p1.x - p2.x
        val b2 = p1.y - p2.y

        val a_dist = (a1 * a1) + (a2 * a2)
        val b_dist = (b1 * b1) + (b2 * b2)
        val c_dist = ((p2.x - p0.x) * (p2.x - p0.x)) + ((p2.y - p0.y) * (p2.y - p0.y))

        // Handle perfectly straight shot.
        val ratio = (a_dist + b_dist - c_dist) / sqrt(4 * a_dist * b_dist)
        val cos = if (ratio.isNaN()) -1.0 else min(max(ratio, -1.0), 1.0)
        // Rounding can push the ratio just outside [-1, 1]. The clamp keeps acos from returning NaN;
        // a zero-length side counts as straight.
        return acos(cos)
    }

    /**
     * t=0 gives a and t=1 gives b; values outside 0..1 extrapolate.
     */
    fun lerp(a: Point, b: Point, t: Double): Point {
        val compAmt = 1 - t
        val x = (a.x * compAmt) + (b.x * t)
        val y = (a.y * compAmt) + (b.y * t)

        return Point(x, y)
    }

    /**
     * Sums the distances between consecutive points; zero or one point gives 0.
     */
    fun polylineLength(points: List<Point>): Double {
        if (points.size <= 1) return 0.0

        var len = points[0].distance(points[1])

        for (i in 1..points.size - 2) {
            len += points[i].distance(points[i+1])
        }

        return len
    }

}
