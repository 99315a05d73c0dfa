// Stand-in for com.github.mikephil.charting.data.LineDataSet of MPAndroidChart (not served by the
// registry): the entries of one line and the drawing settings the app sets; LineChart draws from them.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import com.github.mikephil.charting.components.YAxis;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet {
    private final List<Entry> mValues;
    private final String mLabel;
    private YAxis.AxisDependency mAxisDependency = YAxis.AxisDependency.LEFT;
    private int mColor = Color.rgb(140, 234, 255);
    private boolean mDrawValues = true;
    private int mHighLightColor = Color.rgb(255, 187, 115);
    private boolean mDrawHorizontalHighlightIndicator = true;
    private boolean mDrawVerticalHighlightIndicator = true;
    private float mHighlightLineWidth = 0.5f;
    private boolean mDrawFilled = false;
    private int mFillAlpha = 85;
    private Drawable mFillDrawable;
    private float mLineWidth = 2.5f;
    private List<Integer> mCircleColors = new ArrayList<>();
    private float mCircleRadius = 8f;
    private boolean mDrawCircleHole = true;
    private boolean mDrawCircles = true;
    private float mYMax = -Float.MAX_VALUE;
    private float mYMin = Float.MAX_VALUE;
    private float mXMax = -Float.MAX_VALUE;
    private float mXMin = Float.MAX_VALUE;

    public LineDataSet(List<? extends Entry> yVals, String label) {
        // This stub copies the caller's list, so later changes to that list are not seen.
        // MPAndroidChart keeps the given list itself.
        mValues = yVals == null ? new ArrayList<Entry>() : new ArrayList<Entry>(yVals);
        mLabel = label;
        mCircleColors.add(Color.rgb(140, 234, 255));
        for (Entry e : mValues) {
            mYMax = Math.max(mYMax, e.getY());
            mYMin = Math.min(mYMin, e.getY());
            mXMax = Math.max(mXMax, e.getX());
            mXMin = Math.min(mXMin, e.getX());
        }
    }

    public List<Entry> getValues() { return mValues; }
    public int getEntryCount() { return mValues.size(); }
    public String getLabel() { return mLabel; }
    public float getYMax() { return mYMax; }
    public float getYMin() { return mYMin; }
    public float getXMax() { return mXMax; }
    public float getXMin() { return mXMin; }

    public void setAxisDependency(YAxis.AxisDependency dependency) { mAxisDependency = dependency; }
    public YAxis.AxisDependency getAxisDependency() { return mAxisDependency; }
    public void setColor(int color) { mColor = color; }
    public int getColor() { return mColor; }
    public void setDrawValues(boolean enabled) { mDrawValues = enabled; }
    public boolean isDrawValuesEnabled() { return mDrawValues; }
    public void setHighLightColor(int color) { mHighLightColor = color; }
    public int getHighLightColor() { return mHighLightColor; }
    public void setDrawHorizontalHighlightIndicator(boolean enabled) { mDrawHorizontalHighlightIndicator = enabled; }
    public boolean isHorizontalHighlightIndicatorEnabled() { return mDrawHorizontalHighlightIndicator; }
    public void setDrawVerticalHighlightIndicator(boolean enabled) { mDrawVerticalHighlightIndicator = enabled; }
    public boolean isVerticalHighlightIndicatorEnabled() { return mDrawVerticalHighlightIndicator; }
    /**
     * This stub stores the width as given. MPAndroidChart converts it from dp to pixels.
     */
    public void setHighlightLineWidth(float width) { mHighlightLineWidth = width; }
    public float getHighlightLineWidth() { return mHighlightLineWidth; }
    public void setDrawFilled(boolean filled) { mDrawFilled = filled; }
    public boolean isDrawFilledEnabled() { return mDrawFilled; }
    public void setFillAlpha(int alpha) { mFillAlpha = alpha; }
    public int getFillAlpha() { return mFillAlpha; }
    public void setFillDrawable(Drawable drawable) { mFillDrawable = drawable; }
    public Drawable getFillDrawable() { return mFillDrawable; }
    /**
     * The width is clamped to 0..10 as in MPAndroidChart, which then also converts it from dp to
     * pixels. This stub stores the clamped value.
     */
    public void setLineWidth(float width) { mLineWidth = Math.max(0f, Math.min(10f, width)); }
    public float getLineWidth() { return mLineWidth; }
    public void setCircleColors(List<Integer> colors) { mCircleColors = colors; }
    public List<Integer> getCircleColors() { return mCircleColors; }
    /**
     * This stub stores any radius. MPAndroidChart ignores a radius below 1 and converts the rest
     * from dp to pixels.
     */
    public void setCircleRadius(float radius) { mCircleRadius = radius; }
    public float getCircleRadius() { return mCircleRadius; }
    public void setDrawCircleHole(boolean enabled) { mDrawCircleHole = enabled; }
    public boolean isDrawCircleHoleEnabled() { return mDrawCircleHole; }
    public void setDrawCircles(boolean enabled) { mDrawCircles = enabled; }
    public boolean isDrawCirclesEnabled() { return mDrawCircles; }
}
