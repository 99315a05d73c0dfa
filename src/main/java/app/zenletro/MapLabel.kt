/*
 * Holds a rendered label bitmap together with the geographic bounds it covers.
 */
package app.zenletro

import android.graphics.Bitmap
import com.google.android.gms.maps.model.LatLngBounds

data class MapLabel(
    val bitmap: Bitmap,
    val bounds: LatLngBounds
)
