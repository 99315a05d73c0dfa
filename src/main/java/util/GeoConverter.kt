/*
 * Scales by a million in both directions with plain arithmetic and no rounding.
 */
package util

/**
 * Converts between degrees and the integer grid of the package data, which holds latitude and
 * longitude in millionths of a degree (y = latitude, x = longitude).
 */
object GeoConverter {
    private const val GRID_UNITS_PER_DEGREE = 1E6

    /**
     * toInt truncates toward zero: 12.3456789 becomes 12345678, and -0.0000009 becomes 0.
     */
    fun latToY(latitude: Double): Int = (latitude * GRID_UNITS_PER_DEGREE).toInt()

    fun lngToX(longitude: Double): Int = (longitude * GRID_UNITS_PER_DEGREE).toInt()

    fun yToLatitude(y: Int): Double = y / GRID_UNITS_PER_DEGREE

    fun xToLongitude(x: Int): Double = x / GRID_UNITS_PER_DEGREE
}
