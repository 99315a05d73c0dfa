/*
 * A placeholder card that shows a fixed line of text centered on a green background.
 */
package net.daldetra.android.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.hikingproject.android.R

class DetailCard : FrameLayout {
  val textView: TextView

  constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
    textView = TextView(context).apply {
      text = "Some Detail Content"
    }
    addView(textView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT).apply {
      gravity = Gravity.CENTER
    })

    setBackgroundColor(ContextCompat.getColor(context, R.color.green_300))
  }

  /**
   * Inflation constructor; it delegates with defStyle 0, so all setup happens in the
   * three-argument constructor.
   */
  constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)
}
