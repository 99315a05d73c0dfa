/*
 * Turns a Ride's decimated points into profile points with running distances, and maps each
 * point's grade index to one of twenty fixed colors. ElevationChartView uses these colors for its
 * gradient fill.
 */
package trail.elevation

import android.graphics.Color
import app.model.Ride
import net.daldetra.apcore.models.decimatePoints

fun Ride.profilePoints(): List<ProfilePoint> {
    val points = decimatePoints()
    val result = ArrayList<ProfilePoint>()
    var totalDistance = 0f
    for (point in points) {
        // Each decimated point adds its own distance, so dist is cumulative. For example, steps of
        // 0, 120 and 80 give 0, 120 and 200. A missing grade or grade index becomes 0.
        totalDistance += point.distance
        result.add(
            ProfilePoint(
                totalDistance,
                point.elevation,
                point.grade ?: 0f,
                point.gradeIndex ?: 0,
                point.x,
                point.y
            )
        )
    }
    return result
}

fun ProfilePoint.gradeColor(): Int {
    // Out-of-range indices are clamped. For example, -3 uses the first color and 25 uses the last.
    return when {
        gradeIndex < 0 -> gradeColors.first()
        gradeIndex > gradeColors.size - 1 -> gradeColors.last()
        else -> gradeColors[gradeIndex]
    }
}

private val gradeColors = arrayOf(
    Color.parseColor("#c8008000"),
    Color.parseColor("#c80d8000"),
    Color.parseColor("#c81a8000"),
    Color.parseColor("#c8288000"),
    Color.parseColor("#c8358000"),
    Color.parseColor("#c8438000"),
    Color.parseColor("#c8508000"),
    Color.parseColor("#c85E8000"),
    Color.parseColor("#c86b8000"),
    Color.parseColor("#c8798000"),
    Color.parseColor("#c8807900"),
    Color.parseColor("#c8806B00"),
    Color.parseColor("#c8805e00"),
    Color.parseColor("#c8805000"),
    Color.parseColor("#c8804300"),
    Color.parseColor("#c8803500"),
    Color.parseColor("#c8802800"),
    Color.parseColor("#c8801a00"),
    Color.parseColor("#c8800d00"),
    Color.parseColor("#c8800000")
)
