package net.daldetra.android.controller.trail

import geo.BoundingBox
import geo.GeoLocation

/**
 * Square box reaching dist from the location on each side: at (100, 200) with dist 50, x runs
 * 50..150 and y 150..250.
 */
class SearchBounds(location: GeoLocation, dist: Int) : BoundingBox {

    override val maxX: Int = location.x + dist
    override val maxY: Int = location.y + dist
    override val minX: Int = location.x - dist
    override val minY: Int = location.y - dist
}
