/*
 * Shows an image scaled to fill the view with no empty space, cropping the overflow. setPercents
 * chooses which part of the overflow stays visible. The matrix is recomputed on every size change
 * and frame change.
 */
package trail.elevation

import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.widget.ImageView

class ScaledImageView constructor(context: Context) :
    ImageView(context) {

    internal var mWidthPercent = 0f
    internal var mHeightPercent = 0f

    init {
        configureScaleType()
    }

    private fun fitImageMatrix() {
        val matrix = imageMatrix
        val intrWidth: Int
        val intrHeight: Int
        val scaleY: Float
        val scale: Float
        val dx: Float
        val dy: Float

        val viewWidth = width - paddingLeft - paddingRight
        val viewHeight = height - paddingTop - paddingBottom

        if (drawable != null) {
            intrWidth = drawable.intrinsicWidth
            intrHeight = drawable.intrinsicHeight
        } else {
            intrWidth = 0
            intrHeight = 0
        }

        // Scales to the height when the image is relatively wider than the view, otherwise to the
        // width. For example, a 400x200 image in a 100x100 view scales by 0.5.
        if (intrWidth * viewHeight > intrHeight * viewWidth) {
            scaleY = viewHeight.toFloat() / intrHeight.toFloat()
            scale = scaleY
        } else {
            scale = viewWidth.toFloat() / intrWidth.toFloat()
        }

        val newViewWidth = (viewWidth.toFloat() / scale)
        val newViewHeight = (viewHeight.toFloat() / scale)
        // Offsets into the cropped overflow by the given fractions. In the 400x200 example, the
        // visible source is 200x200, so a width percent of 0.5 gives dx = 100, which centers the
        // image horizontally.
        dx = mWidthPercent * (intrWidth - newViewWidth)
        dy = mHeightPercent * (intrHeight - newViewHeight)

        val src = RectF(dx, dy, dx + newViewWidth, dy + newViewHeight)
        val dest = RectF(0f, 0f, viewWidth.toFloat(), viewHeight.toFloat())

        matrix.setRectToRect(src, dest, Matrix.ScaleToFit.FILL)

        imageMatrix = matrix
    }

    private fun configureScaleType() {
        scaleType = ScaleType.MATRIX
    }

    fun setPercents(widthPercent: Float, heightPercent: Float) {
        mWidthPercent = widthPercent
        mHeightPercent = heightPercent
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        fitImageMatrix()
    }

    override fun setFrame(l: Int, t: Int, r: Int, b: Int): Boolean {
        // Runs before super.setFrame, so the matrix uses the previous width and height.
        fitImageMatrix()
        val retval = super.setFrame(l, t, r, b)
        return retval
    }
}
