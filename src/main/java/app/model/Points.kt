/*
 * Decodes a LogEntry's UTF-8 JSON points, an array of [x, y] arrays, into a list of Points; null
 * points give an empty list.
 */
package app.model

import org.json.JSONArray
import org.json.JSONException

@Throws(JSONException::class)
fun LogEntry.parsePoints(): List<Point> {
    return mutableListOf<Point>().also {
        points?.let { pointsData ->
            val pointsArray = JSONArray(String(pointsData, Charsets.UTF_8))
            for (i in 0..<pointsArray.length()) {
                val point = pointsArray.getJSONArray(i)
                // Shorter entries are skipped, and any elements after the first two are ignored.
                if (point.length() >=2) {
                    val x = point.getInt(0)
                    val y = point.getInt(1)
                    val mapPoint = Point(x, y, 0f, 0f, 0f, 0)
                    it.add(mapPoint)
                }
            }
        }
    }
}
