/*
 * Renders a square map-marker bitmap from a layout that is inflated once and reused for every
 * call. renderWithImage first puts the supplied bitmap into the layout's image view. renderIcon
 * then measures and lays out the view at a density-scaled size, and draws it onto a new
 * transparent ARGB bitmap. Because the view is shared, an image set by renderWithImage stays in
 * place for later renderIcon calls.
 */
package net.daldetra.apcore.map

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import net.daldetra.apcore.R
import util.DensityUtils

class IconGenerator(private val context: Context, val selectedIconId: Int?) {
    private val iconView: View = LayoutInflater.from(context).inflate(R.layout.photo_icon, null)
    private var iconImage: ImageView? = iconView.findViewById<View>(R.id.photo_image) as ImageView?

    fun renderWithImage(bitmap: Bitmap, selected: Boolean): Bitmap {
        iconImage?.setImageBitmap(bitmap)
        return renderIcon(selected)
    }

    fun renderIcon(selected: Boolean): Bitmap {
        // Selected icons are 45 dp square and others 25 dp, before conversion to pixels.
        val size = if (selected) {
            45
        }
        else {
            25
        }

        val sizePX = DensityUtils.dpToPx(size.toFloat(), context).toInt()
        // EXACTLY forces the view to sizePX in both dimensions, whatever the layout's own size
        // settings are.
        val sizeSpec = View.MeasureSpec.makeMeasureSpec(sizePX, View.MeasureSpec.EXACTLY)
        iconView.measure(sizeSpec, sizeSpec)
        val measuredWidth = iconView.measuredWidth
        val measuredHeight = iconView.measuredHeight
        iconView.layout(0, 0, measuredWidth, measuredHeight)
        val r = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888)
        // The bitmap is cleared to transparent so any area the view leaves unpainted shows the map
        // beneath.
        r.eraseColor(Color.TRANSPARENT)
        val canvas = Canvas(r)
        iconView.draw(canvas)
        return r
    }
}
