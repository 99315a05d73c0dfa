/*
 * Builds offset copies of a polyline. buildSegments pairs each edge's original endpoints with
 * endpoints pushed sideways by the offset. offsetPolyline then emits the first shifted start, the
 * output of joinSegments for each neighbouring pair, and the last shifted end. Joins come from
 * offsetArc, from lineIntersection or from the raw endpoints. removeLoops works separately,
 * cutting self-crossings found with segmentIntersection.
 */
package polyline

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

object OffsetPaths {

    /**
     * Sweeps around the shared vertex s1.original.p2 at radius distance. Parallel segments give
     * the single offset corner. A sweep of more than half a turn gives one line intersection
     * instead, which may be null.
     */
    fun offsetArc(s1: Segment, s2: Segment, distance: Double): List<Point?> {
        if (s1.angle == s2.angle) return listOf(s1.offset.p2) // no arc necessary for straight line

        val arc = ArrayList<Point>()
        val origin = s1.original.p2

        // interpolate points on an arc
        var start: Double
        var end: Double
        if (distance < 0) {
            start = s1.offsetAngle
            end = s2.offsetAngle
        } else {
            start = s2.offsetAngle
            end = s1.offsetAngle
        }

        if (end < start) end += PI * 2 // ensure end >= start

        // A sweep over PI means the inner side of the bend. Example: offset angles 0 for s1 and
        // PI/2 for s2 with positive distance give start PI/2 and end 2*PI, so the intersection is
        // used; with negative distance the sweep runs from 0 to PI/2, a quarter arc.
        if (end > start + Math.PI) {
            // sharp angle. Reduce to straight line
            val intersection = lineIntersection(
                s1.offset.p1,
                s1.offset.p2,
                s2.offset.p1,
                s2.offset.p2
            )

            return listOf(intersection)
        }

        // The step gives about 8 units of arc length, so distance 16 gives 0.5 rad. The end point
        // is added after the loop so the arc always reaches the final angle.
        val stepSize = abs(8 / distance)
        var ang = start

        while (ang < end) {
            arc.add(projectPoint(origin, distance, ang))
            ang += stepSize
        }
        arc.add(projectPoint(origin, distance, end))

        // For positive distances the sweep ran from s2's side to s1's side, so reversing restores
        // the order from s1 to s2.
        if (distance > 0) arc.reverse()

        return arc
    }

    /**
     * Returns null when either pair of points coincides, when both lines are vertical, or when the
     * slopes match. Example: (0,0)-(1,1) gives a=1, b=0 and (0,2)-(2,0) gives a=-1, b=2, so
     * x=2/2=1 and y=1.
     */
    fun lineIntersection(l1a: Point, l1b: Point, l2a: Point, l2b: Point): Point? {
        val params1 = lineParams(l1a, l1b) ?: return null  // no intersection
        val params2 = lineParams(l2a, l2b) ?: return null // no intersection

        // vertical line
        if (params1.verticalX != null) {
            if (params2.slope == null || params2.intercept == null) return null

            return Point(
                params1.verticalX!!, // real value
                params1.verticalX!! * params2.slope!! + params2.intercept!!
            )
        }

        if (params2.verticalX != null) {
            return Point(
                params2.verticalX!!,
                params2.verticalX!! * params1.slope!! + params1.intercept!!
            )
        }

        if (params1.slope == params2.slope) return null // parallels

        val x = (params2.intercept!! - params1.intercept!!) / (params1.slope!! - params2.slope!!)
        val y = (params1.slope!! * x + params1.intercept!!)

        return Point(x, y)
    }

    /**
     * t_numer/denom is the position along p0-p1 and s_numer/denom is the position along p2-p3.
     * denom is zero for parallel or collinear segments. Endpoints are included, so segments that
     * only touch at an end count as a hit.
     */
    fun segmentIntersection(p0: Point, p1: Point, p2: Point, p3: Point): Point? {
        var s10_x: Double = p1.x - p0.x
        var s10_y: Double = p1.y - p0.y
        var s32_x: Double = p3.x - p2.x
        var s32_y: Double = p3.y - p2.y
        var denom: Double = s32_y * s10_x - s32_x * s10_y

        var s02_x: Double = p0.x - p2.x
        var s02_y: Double = p0.y - p2.y
        var t_numer: Double = s32_x * s02_y - s32_y * s02_x
        var s_numer: Double = s10_x * s02_y - s10_y * s02_x

        // flip for safe comparison
        if (denom < 0) {
            t_numer = -t_numer
            s_numer = -s_numer
            denom = -denom
        }

        // both parameters must lie within their segments; collinear segments give no collision
        if (t_numer >= 0 && t_numer <= denom && s_numer >= 0 && s_numer <= denom && denom != 0.0) {
            // Collision detected
            var t: Double = t_numer / denom
            return Point(p0.x + (t * s10_x), p0.y + (t * s10_y))
        }

        return null
    }


    /**
     * An empty list gives no points, and a single segment gives just its shifted start and end.
     */
    fun offsetPolyline(
        segments: List<Segment>,
        offset: Double,
        joinStyle: String
    ): List<Point> { // "round", "cut", "straight", anything else joins at the intersection
        val points = ArrayList<Point>()

        if (segments.size == 0) return points

        var previous = segments[0]
        var last = segments[0]
        points.add(segments[0].offset.p1)

        for (i in 1 until segments.size) {
            val segment = segments[i]
            points.addAll(joinSegments(previous, segment, offset, joinStyle))
            previous = segment
            last = segment
        }

        points.add(last.offset.p2)

        return points
    }

    fun joinSegments(
        s1: Segment,
        s2: Segment,
        offset: Double,
        joinStyle: String
    ): List<Point> {
        // Null intersections are dropped, so a join may add no points.
        return when (joinStyle) {
            "cut" -> { // sharp but not infinitely so.
                 // Bevel join: each offset line is crossed with the other segment's original line,
                 // giving two points that clip the corner.
                 listOf(
                    lineIntersection(s1.offset.p1, s1.offset.p2, s2.original.p1, s2.original.p2),
                    lineIntersection(s1.original.p1, s1.original.p2, s2.offset.p1, s2.offset.p2)
                )
            }

            "round" -> offsetArc(s1, s2, offset)

            "straight" -> listOf(s1.offset.p2, s2.offset.p1)

            else -> listOf(lineIntersection(s1.offset.p1, s1.offset.p2, s2.offset.p1, s2.offset.p2))
        }.filterNotNull()
    }


    data class LineParams(var slope: Double? = null, var intercept: Double? = null, var verticalX: Double? = null) {

        override fun toString(): String {
            return "LineParams(a=$slope, b=$intercept, x=$verticalX)"
        }
    }

    /**
     * Example: (1,2)-(3,6) gives slope 2 and intercept 0. Identical points yield null because they
     * define no line.
     */
    fun lineParams(pt1: Point, pt2: Point): LineParams? {
        return if (pt1.x != pt2.x) {
            // y = ax + b
            val a = (pt2.y - pt1.y) / (pt2.x - pt1.x)
            val b = pt1.y - pt1.x * a

            LineParams(slope = a, intercept = b)
        } else { // vertical line
            if (pt1.y == pt2.y) return null // invalid case

            LineParams(verticalX = pt1.x)
        }
    }

    // simple line offset. No joins
    fun offsetPoints(points: List<Point>, offset: Double): List<Point> {
        // Each interior vertex yields two points: the end of one shifted edge and the start of the
        // next.
        val segments = buildSegments(points, offset)

        return offsetPolyline(segments, offset, "straight")
    }

    fun buildSegments(points: List<Point>, offset: Double): List<Segment> {
        if (points.size < 2) return emptyList()

        val segments = ArrayList<Segment>()


        for (i in 1 until points.size) {
            val cur = points[i - 1]
            val dest = points[i]
            // theta points from dest back to cur, and phi turns it a quarter turn clockwise.
            // Example: (0,0) to (10,0) gives theta PI and phi PI/2, so offset 2 gives the edge
            // (0,2)-(10,2).
            val theta = atan2(cur.y - dest.y, cur.x - dest.x)
            val phi = theta - PI / 2

            segments.add(
                Segment(
                    theta,
                    phi,
                    offset,
                    PointPair(cur, dest),
                    PointPair(
                        projectPoint(cur, offset, phi),
                        projectPoint(dest, offset, phi)
                    )
                )
            )
        }

        return segments
    }

    /**
     * For each edge cur-next, tests up to ten later edges for a crossing, skipping the adjacent
     * edge. On a hit the crossing replaces cur and the walk resumes at that later edge, which
     * drops the vertices in between. The last point is always kept.
     */
    fun removeLoops(points: List<Point>): List<Point> {
        if (points.size < 4) return points

        var cur = points.first()


        var i = 1
        val result = ArrayList<Point>()
        while (i < points.size) {
            var next = points[i]
            result.add(cur)

            var spur = false
            var lookahead = 0
            var j = i + 2

            while (j < points.size && lookahead < 10) {
                var pt = segmentIntersection(cur, next, points[j-1], points[j])
                if (pt == null) {
                    j++
                    lookahead++
                    continue
                }
                cur = pt
                i = j
                spur = true
                break
            }

            if (!spur) {
                i++
                cur = next
            }

        }

        result.add(points.last())

        return result
    }

    // point at the given distance from pt in the direction of the angle
    fun projectPoint(pt: Point, dist: Double, radians: Double): Point {
        return Point(pt.x + cos(radians) * dist, pt.y + dist * sin(radians))
    }

}
