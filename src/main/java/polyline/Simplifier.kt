/*
 * Reduces a polyline's point count within a tolerance. An optional radial pass drops points too
 * close to the last kept one, then Douglas-Peucker keeps only points farther than the tolerance
 * from the chord between kept points. The tolerance is squared once, and every comparison uses
 * squared distances.
 */
package polyline

object Simplifier {

    /**
     * Projects the point onto the segment with t clamped to 0..1; a zero-length segment uses
     * point1. Example: (1,1) against (0,0)-(2,0) gives t=0.5, nearest point (1,0), result 1.
     */
    fun pointSegmentDistanceSquared(point: Point, point1: Point, point2: Point): Double {
        var x = point1.x
        var y = point1.y
        var dx = point2.x - x
        var dy = point2.y - y

        if (dx != 0.0 || dy != 0.0) {
            var t = ((point.x - x) * dx + (point.y - y) * dy) / (dx * dx + dy * dy)
            if (t > 1) {
                x = point2.x
                y = point2.y
            } else if (t > 0) {
                x += dx * t
                y += dy * t
            }
        }

        dx = point.x - x
        dy = point.y - y

        return dx * dx + dy * dy
    }

    fun squaredDistance(pointA: Point, pointB: Point): Double {
        val dx = (pointA.x - pointB.x)
        val dy = (pointA.y - pointB.y)
        return (dx * dx) + (dy * dy)
    }


    fun simplify(points: List<Point>, tolerance: Double?, highQuality: Boolean = false): List<Point> {
        if (points.size <= 2) return points

        // A null tolerance means a squared tolerance of 1.0, and highQuality skips the radial
        // pass.
        val sqTolerance = if (tolerance != null) (tolerance * tolerance) else 1.0

        val filtered = if (!highQuality) radialDistanceFilter(points, sqTolerance) else points
        print("Result count after radial: ${filtered.size}")
        var result = douglasPeucker(filtered, sqTolerance)
        print("Result count after dp: ${result.size}")

        return result
    }

    /**
     * Finds the interior point farthest from the chord between start and end. If that point
     * exceeds the tolerance, it recurses on the left part, adds the point, then recurses on the
     * right part, so simplified stays in input order.
     */
    fun simplifyRange(points: List<Point>, start: Int, end: Int, tolerance: Double, simplified: MutableList<Point>) {
        val first = start + 1

        if (first > end) return
        val lastIndex = end - 1

        var maxDist2 = tolerance

        var maxDistIndex = 0

        if (first <= lastIndex) {
            for (i in first..lastIndex) {
                val distance = pointSegmentDistanceSquared(
                    points[i],
                    points[start],
                    points[end]
                )


                if (distance > maxDist2) {
                    maxDistIndex = i
                    maxDist2 = distance
                }
            }
        }

        if (maxDist2 > tolerance) {
            if (maxDistIndex - start > 1) simplifyRange(points, start, maxDistIndex, tolerance, simplified)

            simplified.add(points[maxDistIndex])

            if (end - maxDistIndex > 1) simplifyRange(points, maxDistIndex, end, tolerance, simplified)
        }
    }


    fun douglasPeucker(points: List<Point>, tolerance: Double): List<Point> {
        val lastIndex = points.size - 1

        val simplified = mutableListOf(points.first())
        simplifyRange(points, 0, lastIndex, tolerance, simplified)
        simplified.add(points[lastIndex])

        return simplified
    }


    /**
     * Needs at least two points. The final point is appended whenever it differs from the last
     * kept point.
     */
    fun radialDistanceFilter(points: List<Point>, tolerance: Double): List<Point> {
        var prev = points.first()
        var cur = points[1]
        val simplified = mutableListOf(prev)

        for (i in 1..points.size-1) {
            cur = points[i]

            if (squaredDistance(cur, prev) > tolerance) {
                simplified.add(cur)
                prev = cur
            }
        }

        // keep the final point even when it was too close to the previous one
        if (prev != cur) simplified.add(cur)

        return simplified
    }
}
