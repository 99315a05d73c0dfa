package net.daldetra.apcore.map

import com.google.android.gms.maps.model.LatLng
import polyline.Point
import net.daldetra.apcore.models.TrailDifficulty
import com.google.android.gms.maps.model.GroundOverlay

class TrailInfo(private val id: Int, name: String, val difficulty: TrailDifficulty, pointsFromEachLine: List<LatLng>) {
    // Overlays drawn on the map for this trail
    var overlays: MutableList<GroundOverlay> = mutableListOf()

    companion object TextTruncator {
        fun truncate(value: String, maxLength: Int, elipsis: String = "..."): String {
            return if (value.length <= maxLength) {
                value
            } else {
                // Keeps maxLength - 3 characters, so with the default ellipsis the result is
                // exactly maxLength long. For example, a 30-character name with maxLength 25
                // becomes 22 characters plus "...". maxLength must be at least 3.
                value.substring(0, maxLength - 3) + elipsis
            }
        }
    }

    // Trail title, truncated
    val label: String = TextTruncator.truncate(name, 25)
    // Points converted with the label manager's projection
    val points: List<Point>

    init {
        this.points = pointsFromEachLine.map { MapLabelManager2.projection.toPoint(it).toProjectedPoint() }
    }

    /**
     * Remove overlays from map and cache.
     */
    @Synchronized
    fun clearOverlays() {
        for (it in overlays) {
            it.remove()
        }
        overlays.clear()
    }
}
