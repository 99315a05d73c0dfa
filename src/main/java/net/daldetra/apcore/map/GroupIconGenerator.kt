/*
 * Inflates the group icon layout once and renders it to a bitmap, optionally after setting its
 * label text. renderWithLabel writes the text into the same view and then calls renderBitmap, so
 * each call changes and redraws that single view.
 */
package net.daldetra.apcore.map

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import net.daldetra.apcore.R

class GroupIconGenerator(context: Context) {
  private val groupView: View = LayoutInflater.from(context).inflate(R.layout.group_icon, null)
  private var labelView: TextView? = groupView.findViewById(R.id.label)

  fun renderBitmap(): Bitmap {
    // A zero UNSPECIFIED spec lets the view take its natural size, so the bitmap grows with the
    // label text.
    val measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
    groupView.measure(measureSpec, measureSpec)
    val measuredWidth = groupView.measuredWidth
    val measuredHeight = groupView.measuredHeight
    // Layout has to follow measure and come before draw, or the children would have no positions
    // to draw at.
    groupView.layout(0, 0, measuredWidth, measuredHeight)
    val r = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888)
    // Starts fully transparent so the parts the layout does not paint stay see-through on the map.
    r.eraseColor(0x00000000)
    val canvas = Canvas(r)
    groupView.draw(canvas)
    return r
  }

  fun renderWithLabel(label: String): Bitmap {
    // If the layout has no label view, the text is dropped and the bare icon is rendered.
    labelView?.text = label
    return renderBitmap()
  }

}
