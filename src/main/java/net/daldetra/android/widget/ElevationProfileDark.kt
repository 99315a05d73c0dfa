/*
 * An elevation chart variant that draws its line in white.
 */
package net.daldetra.android.widget

import android.content.Context
import android.util.AttributeSet

import androidx.core.content.ContextCompat

import com.hikingproject.android.R

class ElevationProfileDark(context: Context, attrs: AttributeSet?) : BaseChartView(context, attrs) {
  override val lineColor: Int get() {
    return ContextCompat.getColor(context, R.color.white)
  }
}
