/*
 * Value holder pairing a point with a heading, with equality and hashing defined on both.
 */
package net.daldetra.apcore.map

import app.model.Point

class ArrowData(val point: Point, val heading: Double) {
    override fun equals(other: Any?): Boolean {
        if (other === this) {
            return true
        }
        if (other !is ArrowData) {
            return false
        }

        if (this.point != other.point) {
            return false
        }

        // compareTo makes NaN equal to NaN and 0.0 differ from -0.0, which agrees with
        // Double.hashCode below.
        return this.heading.compareTo(other.heading) == 0
    }

    override fun hashCode(): Int {
        return point.hashCode() * 31 + heading.hashCode()
    }

    override fun toString(): String {
        return "ArrowData(point=" + point + ", heading=" + heading + ")"
    }
}
