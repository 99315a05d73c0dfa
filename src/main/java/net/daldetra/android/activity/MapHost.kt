/*
 * Contract for attaching a MapView and passing destroy, resume and pause calls to it.
 */
package net.daldetra.android.activity

import net.daldetra.android.map.MapView

interface MapHost {
    fun attachMap(mapView: MapView)

    fun destroyMap()

    fun resumeMap()

    fun pauseMap()
}
