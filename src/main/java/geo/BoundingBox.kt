/*
 * Shares GeoPoint's grid: t and b compare with y values, l and r with x.
 */
package geo

/**
 * A box on the integer grid: t is the north edge (largest y), b the south edge, l the west edge
 * (smallest x) and r the east edge.
 */
interface BoundingBox {
    val t: Int
    val b: Int
    val r: Int
    val l: Int
}
