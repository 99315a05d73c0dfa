/*
 * Elevation chart base whose update runs the inherited update first, then zeroes the chart's
 * minimum offset and calls P(true) on the x axis.
 */
package net.daldetra.android.widget

import android.content.Context
import android.util.AttributeSet
import app.elevation.ElevationChartView

abstract class ChartViewBase : ElevationChartView {
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun updateChart() {
        super.updateChart()

        chartView.minOffset = 0f
        chartView.xAxis.P(true)
    }
}
