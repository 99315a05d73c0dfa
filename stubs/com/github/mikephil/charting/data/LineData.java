// Stand-in for com.github.mikephil.charting.data.LineData of MPAndroidChart (not served by the
// registry): the data sets of a LineChart and the value text style.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class LineData {
    private final List<LineDataSet> mDataSets;
    private int mValueTextColor = Color.BLACK;
    private float mValueTextSize = 9f;

    public LineData(List<? extends LineDataSet> dataSets) {
        mDataSets = new ArrayList<LineDataSet>(dataSets);
    }

    public List<LineDataSet> getDataSets() { return mDataSets; }
    public int getDataSetCount() { return mDataSets.size(); }
    /**
     * In this stub the color is kept on LineData only, while MPAndroidChart's ChartData passes it
     * on to every data set.
     */
    public void setValueTextColor(int color) { mValueTextColor = color; }
    public int getValueTextColor() { return mValueTextColor; }
    public void setValueTextSize(float size) { mValueTextSize = size; }
    public float getValueTextSize() { return mValueTextSize; }
}
