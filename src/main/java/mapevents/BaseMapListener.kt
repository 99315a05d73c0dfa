/*
 * Map listener base class. It turns camera moves into update() calls and map taps into
 * onTap(position); both are empty by default for subclasses to override.
 */
package mapevents

import android.content.Context
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker

abstract class BaseMapListener(
    val context: Context,
    val map: GoogleMap
) : GoogleMap.OnMapClickListener, GoogleMap.OnCameraMoveListener, GoogleMap.OnMarkerClickListener {
    override fun onCameraMove() { update() }
    override fun onMapClick(position: LatLng) { onTap(position) }
    open fun update() {}
    open fun onTap(position: LatLng) {}
    /**
     * Returning false leaves the map's default marker-click handling in place.
     */
    override fun onMarkerClick(marker: Marker): Boolean = false
}
