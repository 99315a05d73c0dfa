package net.daldetra.android.controller

import com.google.android.gms.maps.model.LatLngBounds

/**
 * Asks the main tabs to show the explore tab for the trail within these bounds.
 */
class TrailEvent(val trailId: Int, val bounds: LatLngBounds)
