/*
 * Whenever the camera stops moving, refreshes the map scale view from the map's current zoom and
 * meters per pixel.
 */
package net.daldetra.android.controller.track

import com.google.android.gms.maps.GoogleMap

import net.daldetra.apcore.map.metersPerPixel
import net.daldetra.apcore.ui.view.MapScaleView

class MapScaleUpdater(private val map: GoogleMap, private val mapScaleView: MapScaleView) : GoogleMap.OnCameraIdleListener {
    override fun onCameraIdle() {
        val position = map.cameraPosition
        mapScaleView.updateScale(position.zoom, map.metersPerPixel())
    }
}
