/*
 * Immutable 2D point with exact value equality, plus conversion between point distances and pixels
 * at a zoom level.
 */
package polyline

import kotlin.math.pow

class Point(val x: Double, val y: Double) {

    // Distance to [to] converted to pixels at the given zoom
    fun pixelDistance(to: Point, zoom: Float): Int {
        val pixelDist = this.distance(to)

        return pointsToPixels(pixelDist, zoom)
    }

    override fun equals(other: Any?): Boolean {
        if (other !is Point) return false

        return other.x == this.x && other.y == this.y
    }

    override fun hashCode(): Int {
        return (this.x.hashCode()) * 31 + (this.y.hashCode())
    }

    override fun toString(): String {
        return "Point(x=$x, y=$y)"
    }

    companion object ZoomScale {
        // Helper methods to keep zoom consistent
        fun pixelsToPoints(pixels: Int, zoom: Float): Double {
            return (2.0 * pixels)/(2.0.pow(zoom + 8.0))
        }

        /**
         * Scales by 2^(zoom+7) and truncates toward zero, so at zoom 0 one point is 128 pixels.
         * pixelsToPoints applies the inverse without truncating.
         */
        fun pointsToPixels(points: Double, zoom: Float): Int {
            return ((2.0.pow(zoom + 8.0) * points) / 2).toInt()
        }
    }
}
