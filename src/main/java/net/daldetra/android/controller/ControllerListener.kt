/*
 * Declares callbacks for start, stop, a changed bounding box and a changed location.
 */
package net.daldetra.android.controller

import android.location.Location
import geo.BoundingBox

interface ControllerListener {

    fun onStart()

    fun onStop()

    fun onBoundsChanged(bounds: BoundingBox)

    fun onLocationChanged(location: Location)
}
