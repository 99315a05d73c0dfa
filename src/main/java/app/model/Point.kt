package app.model

import geo.GeoPoint

/**
 * dist is the only mutable field. Because equals and hashCode include it, setting distance changes
 * equality and hashing.
 */
data class Point(
    override val x: Int,
    override val y: Int,
    private var dist: Float,
    val elevation: Float,
    val grade: Float?,
    val gradeIndex: Int?
) : GeoPoint
{
    var distance: Float
        get() { return this.dist }
        set(value) {
            this.dist = value
        }

}
