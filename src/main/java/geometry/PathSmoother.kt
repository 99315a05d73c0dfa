/*
 * Both functions build new lists and leave the input untouched. Each returns the input itself when
 * it is too short to change, and resample does so as well when step is not positive.
 */
package geometry

import polyline.PathMetrics
import polyline.Point
import polyline.distance

/**
 * Evens out a label path: resample places points at a fixed spacing along it, smooth averages each
 * inner point with its two neighbours. The first and last points are kept as they are.
 */
object PathSmoother {

    fun resample(points: List<Point>, step: Double): List<Point> {
        if (points.size < 2 || step <= 0.0) {
            return points
        }

        val result = mutableListOf(points[0])
        var previous = points[0]
        var carried = 0.0
        var i = 1

        while (i < points.size) {
            val next = points[i]
            val length = previous.distance(next)
            // Example: (0,0),(10,0) with step 4 give (0,0),(4,0),(8,0) and then (10,0). Each hit
            // restarts from the inserted point on the same segment, and a segment too short to
            // reach step adds its length to carried. Segments of length 0 are passed over, which
            // keeps the division below from being by zero.
            if (carried + length >= step && length > 0.0) {
                val point = PathMetrics.lerp(previous, next, (step - carried) / length)
                result.add(point)
                previous = point
                carried = 0.0
            } else {
                carried += length
                previous = next
                i += 1
            }
        }

        // The end point is appended when the last sample did not land on it, so the final gap can
        // be shorter than step.
        if (result.last() != points.last()) {
            result.add(points.last())
        }
        return result
    }

    fun smooth(points: List<Point>): List<Point> {
        if (points.size < 3) {
            return points
        }

        val result = ArrayList<Point>(points.size)
        result.add(points[0])
        for (i in 1 until points.size - 1) {
            val a = points[i - 1]
            val b = points[i]
            val c = points[i + 1]
            // Weights 1, 2 and 1 over 4: neighbours 0 and 8 around 4 keep 4, while 0, 8, 0 becomes
            // 4.
            result.add(Point((a.x + 2 * b.x + c.x) / 4, (a.y + 2 * b.y + c.y) / 4))
        }
        result.add(points.last())
        return result
    }
}
