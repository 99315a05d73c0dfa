/*
 * Inflates the photo icon layout once, puts a given bitmap into its image view and renders the
 * whole view to a square bitmap. PhotoMarker calls renderWithBitmap for every thumbnail load, and
 * because the view is shared, each call overwrites the previous image. selectedIconId is only
 * stored here and is read by PhotoMarker.
 */
package net.daldetra.apcore.map

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import net.daldetra.apcore.R
import util.DensityUtils.dpToPx

class PhotoIconGenerator(private val context: Context, val selectedIconId: Int?) {
  private val view: View = LayoutInflater.from(context).inflate(R.layout.photo_icon, null)
  private var imageView: ImageView? = view.findViewById(R.id.image)

  fun renderWithBitmap(bitmap: Bitmap, selected: Boolean): Bitmap {
    imageView?.setImageBitmap(bitmap)
    return renderIcon(selected)
  }

  fun renderIcon(selected: Boolean): Bitmap {
    // The side length is 45 dp for a selected icon and 25 dp otherwise, converted to pixels for
    // this context.
    val px = dpToPx(if (selected) 45f else 25f, context).toInt()
    // EXACTLY on both axes forces a px-by-px square, whatever the image's own proportions are.
    val measureSpec = View.MeasureSpec.makeMeasureSpec(px, View.MeasureSpec.EXACTLY)
    view.measure(measureSpec, measureSpec)
    val measuredWidth = view.measuredWidth
    val measuredHeight = view.measuredHeight
    view.layout(0, 0, measuredWidth, measuredHeight)

    val r = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888)
    // Clears to transparent so pixels the layout leaves unpainted do not show as black.
    r.eraseColor(0x00000000)
    val canvas = Canvas(r)
    view.draw(canvas)
    return r
  }
}
