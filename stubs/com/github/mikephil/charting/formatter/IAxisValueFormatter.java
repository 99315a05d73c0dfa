// Stand-in for com.github.mikephil.charting.formatter.IAxisValueFormatter of MPAndroidChart (not served
// by the registry).
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public interface IAxisValueFormatter {
    String getFormattedValue(float value, AxisBase axis);
}
