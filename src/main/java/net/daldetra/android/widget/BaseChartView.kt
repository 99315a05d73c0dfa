/*
 * Tweaks the inherited elevation chart every time updateChart runs.
 */
package net.daldetra.android.widget

import android.content.Context
import android.util.AttributeSet
import trail.elevation.ElevationChartView

abstract class BaseChartView(context: Context, attrs: AttributeSet?) :
        ElevationChartView(context, attrs) {

    override fun updateChart() {
        // Called first so the two settings below are applied after the parent's own update.
        super.updateChart()

        chartView.minOffset = 0F
        chartView.xAxis.setAvoidFirstLastClipping(true)
    }

}
