/*
 * Euclidean distance between this point and another.
 */
package polyline

import kotlin.math.pow
import kotlin.math.sqrt

fun Point.distance(to: Point): Double {
    return sqrt((x - to.x).pow(2) + (y - to.y).pow(2))
}
