/*
 * One profile sample: cumulative distance, elevation, grade, grade index, and coordinates.
 */
package trail.elevation

import geo.GeoPoint

data class ProfilePoint(
    val dist: Float,
    val elevation: Float,
    val grade: Float,
    val gradeIndex: Int,
    override val x: Int,
    override val y: Int
) : GeoPoint
