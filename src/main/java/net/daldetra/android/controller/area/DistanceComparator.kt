/*
 * Orders packages nearest first, comparing each package's distanceTo from a fixed Location after
 * converting it with toAndroidLocation.
 */
package net.daldetra.android.controller.area

import android.location.Location
import app.model.Package
import net.daldetra.apcore.models.toAndroidLocation

class DistanceComparator(private val location: Location): Comparator<Package> {
    override fun compare(o: Package, o1: Package): Int {
        return compareValues(location.distanceTo(o.toAndroidLocation()), location.distanceTo(o1.toAndroidLocation()))
    }

}
