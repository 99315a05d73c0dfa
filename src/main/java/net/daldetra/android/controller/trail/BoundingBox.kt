/*
 * Square box reaching dist from location on each axis: x=100, dist=10 gives l=90, r=110.
 */
package net.daldetra.android.controller.trail

import geo.GeoPoint

class BoundingBox(location: GeoPoint, dist: Int): geo.BoundingBox {
    override val l: Int = location.x - dist
    override val r: Int = location.x + dist
    override val b: Int = location.y - dist
    override val t: Int = location.y + dist
}
