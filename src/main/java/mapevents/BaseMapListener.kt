package mapevents

import android.content.Context
import com.google.android.gms.maps.model.LatLng
import n5.c_2
import p5.i_2

/**
 * Gives empty defaults so subclasses override only the callbacks they need.
 */
abstract class BaseMapListener(
    val context: Context,
    val map: c_2
) : c_2.e_2, c_2.b_2, c_2.f_2 {
    override fun i() {}
    override fun g(position: LatLng) {}
    override fun h(marker: i_2): Boolean = false
}
