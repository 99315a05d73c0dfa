/*
 * A light elevation chart variant: black line and text, elevation plotted against the right axis,
 * x-axis labels at the bottom and no vertical highlight line.
 */
package net.daldetra.android.widget

import android.content.Context
import android.util.AttributeSet

import androidx.core.content.ContextCompat

import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.hikingproject.android.R

class ElevationProfileLight(context: Context, attrs: AttributeSet?) : BaseChartView(context, attrs) {
  /**
   * The base chart setup runs first, so these two settings override whatever it configured; if no
   * elevation dataset exists, only the axis position changes.
   */
  override fun updateChart() {
    super.updateChart()
    elevationDataset?.setDrawVerticalHighlightIndicator(false)
    chartView.xAxis.position = XAxis.XAxisPosition.BOTTOM
  }

  override val elevationAxisDependency: YAxis.AxisDependency get() {
    return YAxis.AxisDependency.RIGHT
  }

  override val lineColor: Int get() {
    return ContextCompat.getColor(context, R.color.black)
  }

  override val textColor: Int get() {
    return ContextCompat.getColor(context, R.color.black)
  }
}
