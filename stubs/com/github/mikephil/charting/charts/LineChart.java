// Stand-in for com.github.mikephil.charting.charts.LineChart of MPAndroidChart (not served by the
// registry). It draws each data set's entries as a line (filled when the set says so, with circles
// when the set says so) scaled to its axis range, the y labels through the axis formatter, and a
// touch selects the entry nearest in x of the first data set and reports it to the listener.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

public class LineChart extends View {
    private final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    /**
     * The x axis and legend only hold settings here: onDraw never draws them, unlike
     * MPAndroidChart.
     */
    private final XAxis mXAxis = new XAxis();
    private final Legend mLegend = new Legend();
    private final Description mDescription = new Description();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData mData;
    private OnChartValueSelectedListener mSelectionListener;
    private Highlight mHighlight;
    private boolean mScaleXEnabled = true;
    private boolean mScaleYEnabled = true;
    private float mMinOffset = 15f;
    private float mExtraLeft, mExtraTop, mExtraRight, mExtraBottom;
    private float mXMin, mXMax;

    public LineChart(Context context) {
        super(context);
    }

    public YAxis getAxisLeft() { return mAxisLeft; }
    public YAxis getAxisRight() { return mAxisRight; }
    public XAxis getXAxis() { return mXAxis; }
    public Legend getLegend() { return mLegend; }
    public Description getDescription() { return mDescription; }
    public LineData getData() { return mData; }
    public Highlight getHighlighted() { return mHighlight; }

    /**
     * Both flags are stored only, because this stub has no pinch zoom, unlike MPAndroidChart,
     * where they allow scaling along each axis.
     */
    public void setScaleXEnabled(boolean enabled) { mScaleXEnabled = enabled; }
    public void setScaleYEnabled(boolean enabled) { mScaleYEnabled = enabled; }
    public float getMinOffset() { return mMinOffset; }
    public void setMinOffset(float minOffset) { mMinOffset = minOffset; }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
        mExtraLeft = left;
        mExtraTop = top;
        mExtraRight = right;
        mExtraBottom = bottom;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) { mSelectionListener = l; }

    public void setData(LineData data) {
        mData = data;
        mHighlight = null;
        notifyDataSetChanged();
    }

    /** Recomputes the axis ranges from the data sets. */
    public void notifyDataSetChanged() {
        if (mData == null) return;
        float leftMin = Float.MAX_VALUE, leftMax = -Float.MAX_VALUE;
        float rightMin = Float.MAX_VALUE, rightMax = -Float.MAX_VALUE;
        mXMin = Float.MAX_VALUE;
        mXMax = -Float.MAX_VALUE;
        for (LineDataSet set : mData.getDataSets()) {
            if (set.getEntryCount() == 0) continue;
            mXMin = Math.min(mXMin, set.getXMin());
            mXMax = Math.max(mXMax, set.getXMax());
            if (set.getAxisDependency() == YAxis.AxisDependency.LEFT) {
                leftMin = Math.min(leftMin, set.getYMin());
                leftMax = Math.max(leftMax, set.getYMax());
            } else {
                rightMin = Math.min(rightMin, set.getYMin());
                rightMax = Math.max(rightMax, set.getYMax());
            }
        }
        if (mXMin > mXMax) { mXMin = 0f; mXMax = 1f; }
        if (leftMin > leftMax) { leftMin = rightMin; leftMax = rightMax; }
        if (rightMin > rightMax) { rightMin = leftMin; rightMax = leftMax; }
        if (leftMin <= leftMax) mAxisLeft.calculate(leftMin, leftMax);
        if (rightMin <= rightMax) mAxisRight.calculate(rightMin, rightMax);
    }

    private float density() { return getResources().getDisplayMetrics().density; }
    private float contentLeft() { return (mMinOffset + mExtraLeft) * density(); }
    private float contentTop() { return (mMinOffset + mExtraTop) * density(); }
    private float contentRight() { return getWidth() - (mMinOffset + mExtraRight) * density(); }
    private float contentBottom() { return getHeight() - (mMinOffset + mExtraBottom) * density(); }

    private float pixelX(float x) {
        float span = mXMax - mXMin == 0f ? 1f : mXMax - mXMin;
        return contentLeft() + (x - mXMin) / span * (contentRight() - contentLeft());
    }

    private float pixelY(YAxis axis, float y) {
        float span = axis.mAxisMaximum - axis.mAxisMinimum;
        if (span == 0f) span = 1f;
        return contentBottom() - (y - axis.mAxisMinimum) / span * (contentBottom() - contentTop());
    }

    private YAxis axisFor(LineDataSet set) {
        return set.getAxisDependency() == YAxis.AxisDependency.LEFT ? mAxisLeft : mAxisRight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data the view stays blank, where MPAndroidChart draws its no-data text.
        if (mData == null) return;
        float d = density();
        for (YAxis axis : new YAxis[]{mAxisLeft, mAxisRight}) {
            if (!axis.isEnabled()) continue;
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(axis.getTextColor());
            mPaint.setTextSize(10f * d);
            int count = axis.getLabelCount();
            for (int i = 0; i < count; i++) {
                float value = axis.mAxisMinimum + (axis.mAxisMaximum - axis.mAxisMinimum) * i / (count - 1);
                float y = pixelY(axis, value);
                if (axis.isDrawGridLinesEnabled()) {
                    mPaint.setColor(axis.getGridColor());
                    canvas.drawLine(contentLeft(), y, contentRight(), y, mPaint);
                    mPaint.setColor(axis.getTextColor());
                }
                float x = axis.getAxisDependency() == YAxis.AxisDependency.LEFT ? contentLeft() : contentRight() - 40f * d;
                canvas.drawText(axis.getFormattedLabel(value), x, y, mPaint);
            }
        }
        for (LineDataSet set : mData.getDataSets()) {
            List<Entry> values = set.getValues();
            if (values.isEmpty()) continue;
            YAxis axis = axisFor(set);
            Path path = new Path();
            for (int i = 0; i < values.size(); i++) {
                Entry e = values.get(i);
                if (i == 0) path.moveTo(pixelX(e.getX()), pixelY(axis, e.getY()));
                else path.lineTo(pixelX(e.getX()), pixelY(axis, e.getY()));
            }
            if (set.isDrawFilledEnabled() && values.size() > 1) {
                Drawable fill = set.getFillDrawable();
                if (fill != null) {
                    // The drawable covers the whole content height between the first and last x,
                    // rather than only the area under the line as MPAndroidChart fills it.
                    fill.setBounds((int) pixelX(values.get(0).getX()), (int) contentTop(),
                            (int) pixelX(values.get(values.size() - 1).getX()), (int) contentBottom());
                    fill.setAlpha(set.getFillAlpha());
                    fill.draw(canvas);
                }
            }
            if (set.getLineWidth() > 0f) {
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(set.getLineWidth() * d);
                mPaint.setColor(set.getColor());
                canvas.drawPath(path, mPaint);
            }
            if (set.isDrawCirclesEnabled()) {
                // Circles are drawn solid, whereas MPAndroidChart draws a hole in each by default.
                mPaint.setStyle(Paint.Style.FILL);
                List<Integer> colors = set.getCircleColors();
                for (int i = 0; i < values.size(); i++) {
                    Entry e = values.get(i);
                    mPaint.setColor(colors.get(i % colors.size()));
                    canvas.drawCircle(pixelX(e.getX()), pixelY(axis, e.getY()), set.getCircleRadius() * d, mPaint);
                }
            }
        }
        if (mHighlight != null && mHighlight.getDataSetIndex() < mData.getDataSetCount()) {
            LineDataSet set = mData.getDataSets().get(mHighlight.getDataSetIndex());
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(set.getHighLightColor());
            mPaint.setStrokeWidth(set.getHighlightLineWidth() * d);
            float x = pixelX(mHighlight.getX());
            float y = pixelY(axisFor(set), mHighlight.getY());
            if (set.isVerticalHighlightIndicatorEnabled()) canvas.drawLine(x, contentTop(), x, contentBottom(), mPaint);
            if (set.isHorizontalHighlightIndicatorEnabled()) canvas.drawLine(contentLeft(), y, contentRight(), y, mPaint);
        }
        if (mDescription.isEnabled() && mDescription.getText() != null && !mDescription.getText().isEmpty()) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mDescription.getTextColor());
            canvas.drawText(mDescription.getText(), contentRight() - mPaint.measureText(mDescription.getText()), contentBottom(), mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mData == null || mData.getDataSetCount() == 0 || mData.getDataSets().get(0).getEntryCount() == 0) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        // Only the first data set is searched and a highlight is never cleared, unlike
        // MPAndroidChart, where tapping the selected value again deselects it and calls
        // onNothingSelected.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            Entry nearest = null;
            float best = Float.MAX_VALUE;
            for (Entry e : mData.getDataSets().get(0).getValues()) {
                float dist = Math.abs(pixelX(e.getX()) - event.getX());
                if (dist < best) { best = dist; nearest = e; }
            }
            mHighlight = new Highlight(nearest.getX(), nearest.getY(), 0);
            if (mSelectionListener != null) mSelectionListener.onValueSelected(nearest, mHighlight);
            invalidate();
            return true;
        }
        return super.onTouchEvent(event);
    }
}
