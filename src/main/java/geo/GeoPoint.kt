/*
 * Only integers are stored, so no position is finer than one grid step.
 */
package geo

/**
 * A location on the integer grid that the package data uses: x is the longitude and y the
 * latitude, each in millionths of a degree (see util.GeoConverter).
 */
interface GeoPoint {
    val x: Int
    val y: Int
}
