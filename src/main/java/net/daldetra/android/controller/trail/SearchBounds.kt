/*
 * Square bounding box reaching dist from a point along each axis.
 */
package net.daldetra.android.controller.trail

import geo.BoundingBox
import geo.GeoPoint

/**
 * Point (100, 50) with dist 10 gives l 90, r 110, b 40, t 60.
 */
class SearchBounds(location: GeoPoint, dist: Int) : BoundingBox {

    override val r: Int = location.x + dist
    override val t: Int = location.y + dist
    override val l: Int = location.x - dist
    override val b: Int = location.y - dist
}
