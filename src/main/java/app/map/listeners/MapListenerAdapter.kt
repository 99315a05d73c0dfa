package app.map.listeners

import android.content.Context
import com.google.android.gms.maps.model.LatLng
import n5.c_2
import p5.g_2

/**
 * Empty defaults for the three map listener interfaces; subclasses override only what they need.
 */
abstract class MapListenerAdapter(val context: Context, val map: c_2) : c_2.e_2, c_2.b_2, c_2.f_2 {
    override fun u(loc: LatLng?) { }
    override fun E() { }
    /**
     * Returning false leaves the marker click unconsumed.
     */
    override fun d(marker: g_2?): Boolean {
        return false
    }
}
