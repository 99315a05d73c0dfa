// Stand-in for com.github.mikephil.charting.components.AxisBase of MPAndroidChart (not served by the
// registry): the axis settings the app sets; LineChart uses the range, grid and labels when it draws.
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public abstract class AxisBase extends ComponentBase {
    protected IAxisValueFormatter mAxisValueFormatter;
    protected int mLabelCount = 6;
    protected boolean mForceLabels = false;
    protected DashPathEffect mGridDashPathEffect;
    protected int mGridColor = Color.GRAY;
    protected boolean mDrawGridLines = true;
    protected boolean mCustomAxisMax = false;
    protected boolean mCustomAxisMin = false;
    public float mAxisMaximum = 0f;
    public float mAxisMinimum = 0f;

    public void setValueFormatter(IAxisValueFormatter f) { mAxisValueFormatter = f; }
    public IAxisValueFormatter getValueFormatter() { return mAxisValueFormatter; }

    /**
     * The force flag is stored only: LineChart always spaces labels evenly from minimum to
     * maximum, as MPAndroidChart does only when forced.
     */
    public void setLabelCount(int count, boolean force) {
        mLabelCount = Math.max(2, Math.min(25, count));
        mForceLabels = force;
    }
    public int getLabelCount() { return mLabelCount; }

    /**
     * The dash is stored only, so LineChart draws solid grid lines, unlike MPAndroidChart.
     */
    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        mGridDashPathEffect = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }
    public void setGridColor(int color) { mGridColor = color; }
    public int getGridColor() { return mGridColor; }
    public void setDrawGridLines(boolean enabled) { mDrawGridLines = enabled; }
    public boolean isDrawGridLinesEnabled() { return mDrawGridLines; }

    public void setAxisMaximum(float max) { mCustomAxisMax = true; mAxisMaximum = max; }
    public void setAxisMinimum(float min) { mCustomAxisMin = true; mAxisMinimum = min; }

    /** The range drawn: the data's range unless the app fixed a bound. */
    public void calculate(float dataMin, float dataMax) {
        float min = mCustomAxisMin ? mAxisMinimum : dataMin;
        float max = mCustomAxisMax ? mAxisMaximum : dataMax;
        if (max == min) { max += 1f; min -= 1f; }
        mAxisMinimum = min;
        mAxisMaximum = max;
    }

    public String getFormattedLabel(float value) {
        return mAxisValueFormatter == null ? String.valueOf(value) : mAxisValueFormatter.getFormattedValue(value, this);
    }
}
