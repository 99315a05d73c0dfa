/*
 * Draws a trail title as text that follows the trail's own path into a bitmap. It returns the
 * bitmap with the geographic bounds where it should be laid on the map. The path is put in
 * west-to-east order and boxed by its extremes, padded by offset on each side. The padded box's
 * corners give both the LatLng bounds, through the Mercator projection, and the bitmap size,
 * through pixelDistance at the given zoom converted from dp. Path points are mapped proportionally
 * into that bitmap, smoothed by createPath, and the title is drawn twice: a white stroke for an
 * outline, then filled in textColor.
 */
package app.zenletro

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import com.google.android.gms.maps.model.LatLngBounds
import polyline.Point
import com.google.maps.android.projection.SphericalMercatorProjection
import net.daldetra.apcore.map.toGeoPoint
import util.DensityUtils.dpToPx

class TrailLabelRenderer(private val context: Context, private val projection: SphericalMercatorProjection) {

    fun renderLabel(
        path: List<Point>,
        zoom: Float,
        offset: Double,
        title: String,
        fontSize: Double,
        textColor: Int
    ): MapLabel? {
        // A single point or an empty path gives no label.
        if (path.size < 2) return null

        val adjustedPath = ArrayList<Point>()
        adjustedPath.addAll(path)

        //always orient trails from west to east
        if (adjustedPath.first().x > adjustedPath.last().x) {
            adjustedPath.reverse()
        }

        val xValues = adjustedPath.map { it.x }
        val yValues = adjustedPath.map { it.y }
        // The 0.0 fallbacks are never reached, because at least two points exist here.
        val minX = xValues.minOrNull() ?: 0.0
        val maxX = xValues.maxOrNull() ?: 0.0
        val minY = yValues.minOrNull() ?: 0.0
        val maxY = yValues.maxOrNull() ?: 0.0

        //expand the rect by the offset on every side
        val bl = Point(minX - offset, minY - offset)
        val br = Point(maxX + offset, minY - offset)
        val tr = Point(maxX + offset, maxY + offset)
        val tl = Point(minX - offset, maxY + offset)

        // The bottom-left and top-right corners alone span the padded rectangle.
        val bounds = LatLngBounds.Builder()
            .include(projection.toLatLng(bl.toGeoPoint()))
            .include(projection.toLatLng(tr.toGeoPoint()))
            .build()

        // Both dimensions are truncated to whole pixels after the dp-to-px conversion.
        val imageWidth = dpToPx(bl.pixelDistance(br, zoom).toFloat(), context).toInt()
        val imageHeight = dpToPx(bl.pixelDistance(tl, zoom).toFloat(), context).toInt()

        val imageCoords = adjustedPath.mapIndexed { index, coord ->
            val xp = (coord.x - bl.x) / (br.x - bl.x)
            val yp = (coord.y - bl.y) / (tl.y - bl.y)
            val x = xp * imageWidth
            val y = yp * imageHeight

            Point(x, y)
        }

        // From here on, path names the Android Path, shadowing the parameter.
        val path = createPath(imageCoords)

        // The first pass strokes the text 3dp wide in white to make a halo behind the coloured
        // text.
        val textPaint = Paint().apply {
            flags = Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG
            setColor(Color.WHITE)
            style = Paint.Style.STROKE
            textSize = dpToPx(fontSize.toFloat(), context)
            strokeWidth = dpToPx(3.0f, context)
        }

        val bitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888).apply {
            Canvas(this).apply {
                // Zero offsets start the text at the path's first point with its baseline on the
                // path. A title longer than the path is cut off.
                drawTextOnPath(title, path, 0.0f, 0.0f, textPaint)
                // The second pass reuses the same Paint, switched to fill in textColor, so it
                // covers the stroke's interior.
                textPaint.setColor(textColor)
                textPaint.style = Paint.Style.FILL
                textPaint.textSize = dpToPx(fontSize.toFloat(), context)
                drawTextOnPath(title, path, 0.0f, 0.0f, textPaint)
            }
        }

        return MapLabel(bitmap, bounds)
    }

    companion object {
        /**
         * After the first point, steps through points in pairs as quadratic control and end points;
         * five points give moveTo(p0), quadTo(p1, p2), quadTo(p3, p4).
         */
        fun createPath(points: List<Point>): Path {
            val path = Path()

            // The loop visits index 0 and then odd indices. Four points give moveTo(p0),
            // quadTo(p1, p2), lineTo(p3), and two points give moveTo(p0), lineTo(p1).
            for (i in points.indices.filter { it == 0 || it % 2 == 1 }) {
                val current = points[i]
                if (i == 0) {
                    path.moveTo(current.x.toFloat(), current.y.toFloat())
                }
                else if (i < points.size - 1) { //a following point exists, use it as the end point
                    val next = points[i + 1]
                    path.quadTo(
                        current.x.toFloat(), current.y.toFloat(),
                        next.x.toFloat(), next.y.toFloat()
                    )
                }
                else {
                    //last point of a line with an odd number of points
                    path.lineTo(current.x.toFloat(), current.y.toFloat())
                }
            }

            return path
        }
    }
}
