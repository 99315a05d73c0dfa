package net.daldetra.android.controller.area

import android.location.Location
import models.MapPackage
import net.daldetra.apcore.models.toLocation

/**
 * Orders packages nearest first by straight-line distance from the given location, measured in
 * metres.
 */
class DistanceComparator(private val location: Location): Comparator<MapPackage> {
    override fun compare(o: MapPackage, o1: MapPackage): Int {
        return compareValues(location.distanceTo(o.toLocation()), location.distanceTo(o1.toLocation()))
    }

}
