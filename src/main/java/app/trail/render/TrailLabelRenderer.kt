/*
 * Draws text along a trail into a bitmap and returns it with the lat/lng bounds the bitmap covers.
 * renderLabel grows the path's bounding box by widthPadding and sizes the bitmap from the box's
 * pixel distances at the camera zoom. It then rescales the points into bitmap pixels, and
 * PathBuilder turns them into a curved Path. The text is drawn twice along that Path: a white
 * stroked outline, then a fill in textColor.
 */
package app.trail.render

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import com.google.android.gms.maps.model.LatLngBounds
import net.daldetra.apcore.map.toGeoPoint
import polyline.Point
import util.DensityUtils.dpToPx
import com.google.maps.android.projection.SphericalMercatorProjection

class TrailLabelRenderer(private val context: Context, private val projection: SphericalMercatorProjection) {

    fun renderLabel(
        rawPath: List<Point>,
        cameraZoom: Float,
        widthPadding: Double,
        text: String,
        textSize: Double,
        textColor: Int
    ): MapLabel? {
        // Fewer than two points give no path to follow, so there is no label.
        if (rawPath.size < 2) {
            return null
        }

        val path = ArrayList(rawPath)
        // Reversing a right-to-left path makes it run left to right, so text drawn along it reads
        // upright.
        if (path.first().x > path.last().x) {
            path.reverse()
        }

        // The bounding box uses only extremes, so the unreversed order gives the same values.
        val pixPath = rawPath
        val minX = pixPath.minOfOrNull { it.x } ?: 0.0
        val maxX = pixPath.maxOfOrNull { it.x } ?: 0.0
        val minY = pixPath.minOfOrNull { it.y } ?: 0.0
        val maxY = pixPath.maxOfOrNull { it.y } ?: 0.0


        val topLeftScreen = Point(minX - widthPadding, minY - widthPadding)
        val topRightScreen = Point(maxX + widthPadding, minY - widthPadding)
        val bottomRightScreen = Point(maxX + widthPadding, maxY + widthPadding)
        val bottomLeftScreen = Point(minX - widthPadding, maxY + widthPadding)

        // Two opposite corners are enough to fix the LatLngBounds.
        val labelBounds = LatLngBounds.Builder()
            .include(projection.toLatLng(topLeftScreen.toGeoPoint()))
            .include(projection.toLatLng(bottomRightScreen.toGeoPoint()))
            .build()

        // Bitmap.createBitmap needs both sizes to be at least 1, and toInt() truncates any
        // fraction.
        val adjustPixelWidth = dpToPx(topLeftScreen.pixelDistance(topRightScreen, cameraZoom).toFloat(), context).toInt()
        val adjustPixelHeight = dpToPx(topLeftScreen.pixelDistance(bottomLeftScreen, cameraZoom).toFloat(), context).toInt()

        val adjustedPixPath = path.map {
            // Each point becomes a fraction of the padded box: with minX 10, maxX 30 and
            // widthPadding 5, a point at x 20 gives xPct (20 - 5) / 30 = 0.5 and lands at 200 in a
            // 400-pixel-wide bitmap.
            val xPct = ((it.x - topLeftScreen.x) / (topRightScreen.x - topLeftScreen.x))
            val yPct = ((it.y - topLeftScreen.y) / (bottomRightScreen.y - topLeftScreen.y))
            Point(xPct * adjustPixelWidth, yPct * adjustPixelHeight)
        }

        val painterPath = PathBuilder.buildPath(adjustedPixPath)

        val paintBitmap = Bitmap.createBitmap(adjustPixelWidth, adjustPixelHeight, Bitmap.Config.ARGB_8888)

        val canvas = Canvas(paintBitmap)
        val adjustedTextSize = dpToPx(textSize.toFloat(), context)
        
        val sharedPaint = Paint()
        with(sharedPaint) {
            // The stroke pass comes first so the later fill covers the inner half of the stroke,
            // leaving a white outline around the glyphs.
            setFlags(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
            style = Paint.Style.STROKE
            color = Color.WHITE
            this.textSize = adjustedTextSize
            strokeWidth = dpToPx(3.0F, context)
        }
        canvas.drawTextOnPath(text, painterPath, 0F, 0F, sharedPaint)

        with(sharedPaint) {
            this.color = textColor
            this.style = Paint.Style.FILL
            this.textSize = adjustedTextSize
        }
        canvas.drawTextOnPath(text, painterPath, 0F, 0F, sharedPaint)

        return MapLabel(paintBitmap, labelBounds)
    }

    companion object PathBuilder {
        // Every second point is a control point; the point after it ends the curve.
        fun buildPath(points: List<Point>): Path {
            // For example, five points give moveTo p0, quadTo(p1, p2), quadTo(p3, p4); four points
            // end with lineTo p3 instead; an empty list yields an empty Path.
            val path = Path()
            // After the first point, odd-indexed points are control points; the point after each
            // ends a quad curve, and a lone last point gets a straight line.
            for (i in points.indices.filter { it == 0 || it % 2 == 1 }) {
                val point = points[i]
                if (i == 0) {
                    path.moveTo(point.x.toFloat(), point.y.toFloat())
                } else if (i < points.size - 1) {
                    val next = points[i + 1]
                    path.quadTo(point.x.toFloat(), point.y.toFloat(), next.x.toFloat(), next.y.toFloat())
                } else {
                    path.lineTo(point.x.toFloat(), point.y.toFloat())
                }
            }
            return path
        }
    }
}
