/*
 * Implements the map click, camera move and marker click listeners as no-ops; returning false from
 * onMarkerClick leaves the map's default marker behaviour in place.
 */
package app.map.listeners

import android.content.Context
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker

abstract class MapListenerAdapter(val context: Context, val map: GoogleMap) : GoogleMap.OnMapClickListener, GoogleMap.OnCameraMoveListener, GoogleMap.OnMarkerClickListener {
    override fun onMapClick(loc: LatLng?) { }
    override fun onCameraMove() { }
    override fun onMarkerClick(marker: Marker?): Boolean {
        return false
    }
}
