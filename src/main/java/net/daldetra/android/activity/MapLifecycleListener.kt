package net.daldetra.android.activity

import com.google.android.gms.maps.MapView as GMapView
import net.daldetra.android.map.MapView

/**
 * Hooks for two map types: the app's own MapView through onMapReady and the Google Maps MapView
 * through onGoogleMapReady. Pause, resume and destroy take no map argument.
 */
interface MapLifecycleListener {
    /**
     * Perform any required actions for when a particular Android map framework object becomes visible.
     */
    fun onMapReady(map: MapView)

    /**
     * Perform any required actions for when a particular Android map framework object is no longer visible.
     */
    fun onMapPause()

    /**
     * Perform any required actions for when a Google map is visible.
     */
    fun onGoogleMapReady(map: GMapView)

    /**
     * Perform any required actions for when the Android MapView is resumed (i.e. is on the foreground)
     */
    fun onMapResume()

    /**
     * Perform any required actions for when the Android MapView is destroyed.
     */
    fun onMapDestroy()
}
