/*
 * Records one polyline edge as buildSegments fills it: its direction angle, the angle its offset
 * was pushed along, the offset distance, and both the original and the shifted endpoint pairs.
 * Equality and hashing cover all five values, so the same edge at two offsets compares unequal.
 */
package polyline

class Segment(
    val angle: Double,
    val offsetAngle: Double,
    private val distance: Double,
    val original: PointPair,
    val offset: PointPair
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Segment) return false

        if (angle != other.angle) return false
        if (offsetAngle != other.offsetAngle) return false
        if (distance != other.distance) return false
        if (original != other.original) return false
        if (offset != other.offset) return false

        return true
    }

    override fun hashCode(): Int {
        var result = angle.hashCode()
        result = 31 * result + offsetAngle.hashCode()
        result = 31 * result + distance.hashCode()
        result = 31 * result + original.hashCode()
        result = 31 * result + offset.hashCode()
        return result
    }

    override fun toString(): String {
        return "Segment(angle=$angle, offsetAngle=$offsetAngle, distance=$distance, original=$original, offset=$offset)"
    }
}
