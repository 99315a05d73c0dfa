// Stand-in for com.github.mikephil.charting.components.YAxis of MPAndroidChart (not served by the
// registry): label position and the space kept above and below the data.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public enum AxisDependency { LEFT, RIGHT }
    public enum YAxisLabelPosition { OUTSIDE_CHART, INSIDE_CHART }

    private final AxisDependency mAxisDependency;
    private YAxisLabelPosition mPosition = YAxisLabelPosition.OUTSIDE_CHART;
    protected float mSpacePercentTop = 10f;
    protected float mSpacePercentBottom = 10f;

    public YAxis(AxisDependency position) { mAxisDependency = position; }

    public AxisDependency getAxisDependency() { return mAxisDependency; }
    public void setPosition(YAxisLabelPosition pos) { mPosition = pos; }
    public YAxisLabelPosition getLabelPosition() { return mPosition; }
    public void setSpaceTop(float percent) { mSpacePercentTop = percent; }
    public void setSpaceBottom(float percent) { mSpacePercentBottom = percent; }

    @Override
    public void calculate(float dataMin, float dataMax) {
        // With equal values the range stays 0, so no space is added, unlike MPAndroidChart, which
        // first widens such a range by 1 on each side.
        float range = Math.abs(dataMax - dataMin);
        float min = dataMin - range / 100f * mSpacePercentBottom;
        float max = dataMax + range / 100f * mSpacePercentTop;
        super.calculate(min, max);
    }
}
