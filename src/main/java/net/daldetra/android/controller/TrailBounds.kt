/*
 * Pairs an integer trail id with a LatLngBounds area, both read-only properties.
 */
package net.daldetra.android.controller

import com.google.android.gms.maps.model.LatLngBounds

class TrailBounds(
    val trailId: Int,
    val bounds: LatLngBounds
)
