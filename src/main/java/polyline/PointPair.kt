/*
 * Ordered pair of points used as a segment's endpoints. Equality and hashing depend on both points
 * and their order, so reversed pairs differ.
 */
package polyline

class PointPair(val p1: Point, val p2: Point) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PointPair) return false

        if (p1 != other.p1) return false
        if (p2 != other.p2) return false

        return true
    }

    override fun hashCode(): Int {
        var result = p1.hashCode()
        result = 31 * result + p2.hashCode()
        return result
    }

    override fun toString(): String {
        return "PointPair(p1=$p1, p2=$p2)"
    }
}
