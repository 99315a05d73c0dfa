package net.daldetra.android.controller.trail

import geo.GeoPoint

/**
 * Square of side 2 * dist: x 100, dist 50 gives 50 to 150.
 */
class BoundingBox(location: GeoPoint, dist: Int): geo.Bounds {
    override val minX: Int = location.x - dist
    override val maxX: Int = location.x + dist
    override val minY: Int = location.y - dist
    override val maxY: Int = location.y + dist
}
