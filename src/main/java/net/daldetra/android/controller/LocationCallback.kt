/*
 * Interface with start and stop calls, a setter taking a BoundingBox, and a callback that receives
 * Android Location updates.
 */
package net.daldetra.android.controller

import android.location.Location
import geo.BoundingBox

interface LocationCallback {
    fun start()

    fun stop()

    fun setListener(locationListener: BoundingBox)

    fun onLocationChanged(location: Location)
}
