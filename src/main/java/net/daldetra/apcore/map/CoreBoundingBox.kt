/*
 * Holds four integer edges with value-based equality, hashing and text form, so equal boxes
 * compare and hash alike.
 */
package net.daldetra.apcore.map

import geo.BoundingBox

class CoreBoundingBox(
	override val t: Int,
	override val l: Int,
	override val b: Int,
	override val r: Int) : BoundingBox
{
	override fun equals(other: Any?): Boolean
	{
		if (this === other) return true
		if (other !is CoreBoundingBox) return false
		if (t != other.t) return false
		if (l != other.l) return false
		if (b != other.b) return false
		return r == other.r
	}

	override fun hashCode(): Int
	{
		// Folds the fields in the same order as equals, using the usual multiply-by-31 scheme, so
		// equal boxes give equal hashes.
		var result = t.hashCode()
		result = 31 * result + l.hashCode()
		result = 31 * result + b.hashCode()
		result = 31 * result + r.hashCode()
		return result
	}

	override fun toString(): String = "CoreBoundingBox(t=$t, l=$l, b=$b, r=$r)"
}
