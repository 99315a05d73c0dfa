/*
 * Decodes the stored points bytes as a JSON array of [x, y, ...] arrays into Points with their
 * other fields zeroed, and returns an empty list when points is null.
 */
package app.model

import org.json.JSONArray

fun ActivityPoint.parsePoints(): List<Point> {
    val result = mutableListOf<Point>()
    val bytes = points ?: return result
    val pointArray = JSONArray(String(bytes))
    val lastIndex = pointArray.length() - 1
    if (lastIndex >= 0) {
        for (i in 0..lastIndex) {
            val value = pointArray.getJSONArray(i)
            // Shorter entries are skipped, so [[3,4],[5]] gives one Point(3, 4).
            if (value.length() >= 2) {
                val x = value.getInt(0)
                val y = value.getInt(1)
                result.add(Point(x, y, 0f, 0f, 0f, 0))
            }
        }
    }
    return result
}
