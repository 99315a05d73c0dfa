/*
 * Holds a rendered label bitmap and the map bounds it covers.
 */
package app.trail.render

import android.graphics.Bitmap
import com.google.android.gms.maps.model.LatLngBounds

data class MapLabel(
    val bitmap: Bitmap,
    val bounds: LatLngBounds
)
