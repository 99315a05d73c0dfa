package app.model

import geometry.GeoPoint

/**
 * dist is the only mutable field. Because equals and hashCode include it, setDistance changes
 * equality and hashing.
 */
data class Point(
    private val x: Int,
    private val y: Int,
    private val elevation: Float,
    private var dist: Float,
    private val grade: Float?,
    private val gradeIndex: Int?
) : GeoPoint
{
    override val xCoordinate: Int
        get() = this.x

    override val yCoordinate: Int
        get() = this.y

    fun getDistance(): Float { return this.dist }
    fun getElevation(): Float { return this.elevation }
    fun getGrade(): Float? { return this.grade }
    fun getGradeIndex(): Int? { return this.gradeIndex }

    fun setDistance(value: Float) {
        this.dist = value
    }

}
