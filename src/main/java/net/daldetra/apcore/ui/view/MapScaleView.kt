/*
 * Draws a map scale bar anchored to the right edge, with one tick for a round length in feet or
 * miles and one for meters or kilometres, and a text label for each. updateScale picks both round
 * lengths from where the zoom lies between minZoom and maxZoom. It turns them into pixel lengths
 * from the map resolution and then invalidates. onDraw builds the path from those lengths, strokes
 * it as a wide background-coloured halo under a thinner foreground line, and then draws the
 * labels.
 */
package net.daldetra.apcore.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import net.daldetra.apcore.R
import util.DensityUtils.dpToPx
import app.measure.metersToFeet

class MapScaleView : View {
    enum class ColorMode {
        DarkBackground,
        LightBackground
    }

    var colorMode = ColorMode.LightBackground
        set(value) {
            field = value
            refresh()
        }

    var feet = 0
    var meters = 0

    val tickWidth: Float
    val strokeWidth: Float

    var mPx = 0f
    var ftPx = 0f

    var minZoom = 0f
    var maxZoom = 0f

    /**
     * Ascending lengths in feet, from 10 ft to 1000 miles. updateScale takes index 0 at maxZoom
     * and the last entry at minZoom.
     */
    val footBuckets = arrayOf(10, 20, 50, 100, 200,
            500, 1000, 2000, 5280, 5280 * 2, 5280 * 5,
            5280 * 10, 5280 * 20, 5280 * 50, 5280 * 100, 5280 * 200,
            5280 * 500, 5280 * 1000)

    /**
     * Ascending lengths in meters, from 2 m to 2000 km, picked the same way as the feet.
     */
    val meterBuckets = arrayOf(2, 5, 10, 20, 50, 100, 200, 500, 1000, 2000, 5000,
            10000, 20000, 50000, 100000, 200000, 500000, 1000000, 2000000)

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int)
            : super(context, attrs, defStyle) {
        tickWidth = dpToPx(12f, context)
        strokeWidth = dpToPx(2f, context)
    }

    /**
     * Both bars start at the right edge, halfway down, and run left by their lengths after dpToPx.
     * The shorter bar (larger x) is drawn first with its tick, then the line continues to the
     * longer one. For example, with a width of 300 and dpToPx results of 100 for feet and 150 for
     * meters, the feet end lands at x 200 (close, tick up) and the meters end at x 150 (far, tick
     * down).
     */
    val path: Path
        get() {
            val path = Path()
            val ftDp = dpToPx(ftPx, context)
            val mDp = dpToPx(mPx, context)

            val start = Point(width, height / 2)
            val ft = Point(width - ftDp.toInt(), height / 2)
            val m = Point(width - mDp.toInt(), height / 2)
            val close: Point
            val far: Point

            if (ft.x > m.x) {
                close = ft
                far = m
            } else {
                close = m
                far = ft
            }

            // The feet tick always points up, the meters tick always points down
            val tickAdjust = (if (close == ft) tickWidth else -tickWidth).toInt()
            val closeTick = Point(close.x, close.y - tickAdjust)
            val farTick = Point(far.x, far.y + tickAdjust)

            path.moveTo(start.x.toFloat(), start.y.toFloat())
            path.lineTo(close.x.toFloat(), close.y.toFloat())
            path.lineTo(closeTick.x.toFloat(), closeTick.y.toFloat())
            // Moving back to the close end keeps the tick from joining the second segment.
            path.moveTo(close.x.toFloat(), close.y.toFloat())
            path.lineTo(far.x.toFloat(), far.y.toFloat())
            path.lineTo(farTick.x.toFloat(), farTick.y.toFloat())

            return path
        }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        val path = path
        val paint = Paint()

        // The stroke is 1.5 times as wide, so the background colour shows 0.25 stroke widths on
        // each side of the foreground line.
        paint.strokeWidth = strokeWidth * 1.5f
        paint.pathEffect = null
        paint.color = bgColor
        paint.style = Paint.Style.STROKE
        canvas?.drawPath(path, paint)

        paint.strokeWidth = strokeWidth
        paint.color = fgColor
        canvas?.drawPath(path, paint)

        drawLabels(canvas)
    }

    fun refresh() {}

    /**
     * The zoom must lie within minZoom..maxZoom, or the index falls outside the bucket arrays. At
     * the midpoint zoomScalar is 0.5, so i = round(17 × 0.5) = 9 gives 10560 ft and j = 9 gives
     * 2000 m. At 10 m/px the meter bar is then 200 px long.
     */
    fun updateScale(zoom: Float, map_resolution: Float) {
        // map_resolution is meters / px, ft_px is px / feet on the scale

        val zoomScalar = (zoom - minZoom) / (maxZoom - minZoom)

        // 5280 feet in a mile
        val i = Math.round((footBuckets.size - 1) * (1 - zoomScalar)).toInt()
        feet = footBuckets[i]
        val j = Math.round((meterBuckets.size - 1) * (1 - zoomScalar)).toInt()
        meters = meterBuckets[j]
        mPx = meters /*m*/ / map_resolution.toFloat() /*m/px*/ /*px*/

        // The feet bar uses the same resolution converted to feet per pixel, so both bars share
        // one ground scale.
        val feetResolution = metersToFeet(map_resolution.toDouble()) // ft /px
        ftPx = feet /*ft*/ / feetResolution.toFloat() /*ft/px*/ /*px*/
        invalidate()
    }

    fun drawLabels(canvas: Canvas?) {
        // Miles are shown only for exact multiples of 5280: 10560 gives "2 mi", while 2000 gives
        // "2000 ft". Kilometres follow the same rule with 1000.
        val miText = if (feet % 5280 == 0) "${feet / 5280} mi" else "$feet ft"
        val kmText = if (meters % 1000 == 0) "${meters / 1000} km" else "$meters m"
        val paint = Paint()
        paint.strokeWidth = strokeWidth
        paint.textSize = tickWidth - strokeWidth / 2f
        paint.textAlign = Paint.Align.RIGHT
        paint.color = fgColor
        paint.setShadowLayer(strokeWidth, 0F, 0F, bgColor)
        val flatInset = 2f * strokeWidth
        // The mile label's baseline sits two stroke widths above the bar. The km baseline sits one
        // text height below the bar, so that text hangs under it.
        val miTextY = height / 2 - flatInset
        val kmTextY = height / 2 + paint.textSize

        canvas?.drawText(miText, width.toFloat(), miTextY, paint)
        canvas?.drawText(kmText, width.toFloat(), kmTextY, paint)
    }

    /**
     * Foreground and background swap between white and black with colorMode. Both are read again
     * on every draw.
     */
    val fgColor: Int
        get() = when (colorMode) {
            ColorMode.DarkBackground -> ContextCompat.getColor(context, R.color.white)
            ColorMode.LightBackground -> ContextCompat.getColor(context, R.color.black)
        }

    val bgColor: Int
        get() = when (colorMode) {
            ColorMode.DarkBackground -> ContextCompat.getColor(context, R.color.black)
            ColorMode.LightBackground -> ContextCompat.getColor(context, R.color.white)
        }
}
