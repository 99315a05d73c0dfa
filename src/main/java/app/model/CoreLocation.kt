/*
 * Immutable integer x/y point implementing GeoPoint, compared by value as a data class.
 */
package app.model

import geo.GeoPoint

data class CoreLocation(override val x: Int, override val y: Int) : GeoPoint
