/*
 * Shows a trail's elevation profile as a filled line chart and marks the profile point nearest the
 * current location. Setting trailId queues a TrailProfileLoader on a single-thread executor. Its
 * callback stores the profile and summary values in this view's fields and clears the cached
 * elevation dataset. When the context is an Activity, it then rebuilds the chart on the UI thread
 * through updateChartData. updateChartData builds the elevation set once per profile, adds a
 * one-point marker set from nearestPoint, lets updateChart style the axes, and sets an
 * accessibility description. Setting currentLocation reruns updateChartData, and chart selections
 * are forwarded to scrubListener.
 */
package trail.elevation

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.graphics.drawable.PaintDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RectShape
import android.location.Location
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import app.measure.MeasurementFormatter
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import net.daldetra.apcore.AppConfig
import net.daldetra.apcore.R
import net.daldetra.apcore.models.toAndroidLocation
import net.daldetra.aputils.LabelType
import net.daldetra.aputils.MeasurementFormattingOptions
import net.daldetra.aputils.MeasurementSystem
import net.daldetra.aputils.MeasurementType

open class ElevationChartView(context: Context, attrs: AttributeSet?) :
    FrameLayout(context, attrs),
    OnChartValueSelectedListener {

    /**
     * Filled by the loader callback. nearestPoint compares it against metres from trailCenter, and
     * the accessibility text formats it as a distance.
     */
    var trailLength: Int = 0
    /**
     * zMax, ascent and descent come from the loader callback and are read only when the
     * accessibility description is built.
     */
    var zMax: Float = 0f
    var ascent: Float = 0f
    var descent: Float = 0f
    /**
     * A single worker thread, so profile loads run one at a time in the order that trailId changes
     * submit them.
     */
    val executor: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * Null until the first load completes, and updateChartData does nothing while it is null.
     */
    var profilePoints: List<ProfileEntry>? = null
    val chartView = LineChart(context)
    /**
     * Cached elevation set. Null makes updateChartData build it again, which the loader callback
     * relies on after each new profile.
     */
    var elevationDataset: LineDataSet? = null
    /**
     * When null, nearestPoint skips its check against the trail length.
     */
    var trailCenter: Location? = null

    var scrubListener: ScrubListener? = null

    var trailId: Int? = null
        set(value) {
            // Reassigning the same id or null queues no load. The field is still stored below, so
            // setting null and then an earlier id again reloads that trail.
            if (value != field && value != null) {
                executor.submit(TrailProfileLoader(value, object : TrailProfileListener {
                    override fun onProfileLoaded(
                        profilePoints: List<ProfileEntry>,
                        center: Location,
                        length: Int,
                        maxElevation: Float,
                        ascent: Float,
                        descent: Float
                    ) {
                        // These assignments run on the executor thread; only the chart rebuild is
                        // posted to the UI thread.
                        this@ElevationChartView.elevationDataset = null
                        this@ElevationChartView.profilePoints = profilePoints
                        this@ElevationChartView.trailCenter = center
                        this@ElevationChartView.trailLength = length
                        this@ElevationChartView.zMax = maxElevation
                        this@ElevationChartView.ascent = ascent
                        this@ElevationChartView.descent = descent
                        (context as? Activity)?.let {
                            it.runOnUiThread {
                                updateChartData()
                            }
                        }
                    }
                }))
            }
            field = value
        }

    var currentLocation: Location? = null
        set(value) {
            field = value
            // Redraws on every assignment, including null, which removes the nearest-point marker.
            // Without a loaded profile the call returns at once.
            updateChartData()
        }

    init {
        // The chart is this frame's child and fills it completely.
        addView(chartView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    override fun onValueSelected(e: Entry?, highlight: Highlight?) {
        // Only ProfileEntry values carry a profile point. A highlight on the nearest-point marker,
        // which is a plain Entry, is therefore not reported.
        if (e is ProfileEntry)
            scrubListener?.onPointScrubbed(e.profilePoint)
    }

    override fun onNothingSelected() {
        scrubListener?.onScrubEnd()
    }

    /**
     * Expects elevationDataset to be built already, as updateChartData does before calling it,
     * since the dataset is read with !! below. Subclasses may override it to restyle the chart.
     */
    open fun updateChart() {
        chartView.setScaleXEnabled(false)
        chartView.setScaleYEnabled(false)

        val dependency = elevationAxisDependency
        // axisL is whichever axis the elevation data is plotted against. axisR is the other one,
        // which is disabled.
        val axisL = if (dependency == YAxis.AxisDependency.LEFT) chartView.axisLeft else chartView.axisRight
        val axisR = if (elevationAxisDependency == YAxis.AxisDependency.LEFT) chartView.axisRight else chartView.axisLeft

        // Y axis
        axisL.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART)
        axisL.setTextColor(textColor)
        axisL.setLabelCount(4, false)
        axisL.enableGridDashedLine(10.0f, 10.0f, 0.0f)
        axisL.setGridColor(axisColor)
        axisR.setEnabled(false)

        axisL.setValueFormatter(ElevationAxisFormatter())

        val elevationDataset = elevationDataset!!
        val yMax = elevationDataset.getYMax()
        // A y span of 60 or less gets a fixed axis from 5 below the minimum to 60 above it; wider
        // spans keep the chart's own range. For example, values from 100 to 130 give an axis from
        // 95 to 160.
        if (yMax - elevationDataset.getYMin() <= 60) {
            axisL.setAxisMaximum(elevationDataset.getYMin() + 60)
            axisL.setAxisMinimum(elevationDataset.getYMin() - 5)
        }

        // The last point's cumulative distance, or 0 with no points. DistanceAxisFormatter uses it
        // to blank labels near the right end.
        val maxX = profilePoints?.lastOrNull()?.profilePoint?.dist ?: 0f

        // X axis
        chartView.xAxis.setValueFormatter(DistanceAxisFormatter(maxX))
        chartView.xAxis.setPosition(XAxis.XAxisPosition.BOTTOM_INSIDE)
        chartView.xAxis.setTextColor(textColor)
        chartView.xAxis.setDrawGridLines(false)

        // No legend
        chartView.legend.setEnabled(false)

        // No description text
        chartView.description.setText("")

        chartView.axisLeft.setSpaceTop(0.15f)
        chartView.axisLeft.setSpaceBottom(0.15f)
        chartView.axisRight.setSpaceTop(0.15f)
        chartView.axisRight.setSpaceBottom(0.15f)
        chartView.setExtraOffsets(0f, 3f, 0f, 1f)
    }

    fun updateChartData() {
        // Nothing is drawn before a profile has loaded.
        val profilePoints = profilePoints ?: return

        // The elevation set is built once per loaded profile and kept. Later calls rebuild only
        // the nearest-point set.
        if (elevationDataset == null) {
            elevationDataset = LineDataSet(profilePoints, null).apply {
                setAxisDependency(elevationAxisDependency)
                setColor(lineColor)
                setLineWidth(1.0f)
                setCircleRadius(0f)
                setDrawValues(false)
                setDrawCircleHole(false)
                setDrawFilled(true)
                setDrawCircles(false)
                setFillAlpha(70)
                setDrawHorizontalHighlightIndicator(false)
                setHighLightColor(Color.WHITE)
                setHighlightLineWidth(1f)
            }
            // setElevationFill reads the last point to compute gradient positions, so it is
            // skipped for an empty profile.
            if (profilePoints.isNotEmpty()) {
                setElevationFill(elevationDataset!!)
            }
        }

        // The elevation set is always first; the marker set, when present, is second.
        val dataSets = mutableListOf(elevationDataset!!)
        val nearestEntry = buildNearestDataSet()
        if (nearestEntry != null) {
            dataSets.add(nearestEntry)
        }

        chartView.setData(LineData(dataSets.toList()).apply {
            setValueTextColor(textColor)
            setValueTextSize(9.0f)
        })

        // Axis styling and the selection listener are reapplied on every data update, not only
        // once.
        updateChart()
        chartView.setOnChartValueSelectedListener(this)
        chartView.notifyDataSetChanged()
        chartView.invalidate()
        requestLayout()

        // Apply a11y content description
        val preferences = AppConfig
        val measurementOptions = listOf(MeasurementFormattingOptions.LabelSpace)
        val elevationFormatter = MeasurementFormatter(
            measurementType = MeasurementType.Elevation,
            measurementSystem = preferences.measurementSystem,
            labelType = LabelType.Long,
            options = measurementOptions
        )
        // The description string receives four formatted values in this order: zMax, ascent,
        // descent, then the length formatted as a distance.
        val zMax = elevationFormatter.formatDouble(zMax.toDouble(), true, 0, 0)
        val ascent = elevationFormatter.formatDouble(ascent.toDouble(), true, 0, 0)
        val descent = elevationFormatter.formatDouble(descent.toDouble(), true, 0, 0)
        val distanceFormatter = MeasurementFormatter(
            measurementType = MeasurementType.Distance,
            measurementSystem = preferences.measurementSystem,
            labelType = LabelType.Long,
            options = measurementOptions
        )
        val length = distanceFormatter.formatDouble(trailLength.toDouble(), true, 0, 2)
        this.contentDescription = context.getString(R.string.trail_description_accessibility, zMax, ascent, descent, length)
    }

    val nearestEntry: Entry?
        get() {
            // Copies the nearest point's distance and elevation into a new Entry, so the marker
            // sits on the profile line at that x.
            val entry = nearestPoint
            return if (entry != null) {
                Entry(
                    entry.value.profilePoint.dist,
                    entry.value.profilePoint.elevation,
                )
            } else {
                null
            }

        }

    /**
     * Returns a one-point set drawn as a circle of radius 6 with zero line width and its value
     * label shown, or null when nearestPoint finds no match.
     */
    fun buildNearestDataSet(): LineDataSet? {
        val nearestEntry = nearestEntry
        if (nearestEntry != null) {
            return LineDataSet(mutableListOf(nearestEntry), null)
                .apply {
                    setLineWidth(0.0f)
                    setDrawCircles(true)
                    setCircleRadius(6.0f)
                    setCircleColors(listOf(lineColor))
                    setDrawFilled(false)
                    setDrawValues(true)
                    setDrawHorizontalHighlightIndicator(false)
                    setHighLightColor(Color.WHITE)
                    setHighlightLineWidth(1.0f)
                }
        }
        return null
    }

    val nearestPoint: IndexedValue<ProfileEntry>?
        get() {
            // Returns null with no location, no profile or an empty profile.
            val currentLocation = this.currentLocation ?: return null
            val profilePoints = this.profilePoints ?: return null

            if (profilePoints.isEmpty())
                return null

            // Do not match for profile points if the current location is more than a trail length away from the trail center
            val trailCenter = this.trailCenter
            if (trailCenter != null) {
                // distanceTo gives metres, compared directly with trailLength. For example, a
                // location 1500 m from the center of a trail of length 1200 gets no match.
                val distance = currentLocation.distanceTo(trailCenter)
                if (distance > (trailLength.toFloat())) {
                    return null
                }
            }

            // Sort by closest distance to current location
            val sorted = profilePoints.withIndex().sortedWith(compareBy {
                currentLocation.distanceTo(it.value.profilePoint.toAndroidLocation())
            })
            val nearest = sorted.first()

            // Only return the nearest point if it's within 200 meters
            return if (currentLocation.distanceTo(nearest.value.profilePoint.toAndroidLocation()) < 200f)
                nearest
            else
                null
        }

    /**
     * One grade color per point, in the same order as locations, so the gradient receives arrays
     * of equal length. Throws if profilePoints is null.
     */
    val colors: IntArray get() = profilePoints!!.map { it.profilePoint.gradeColor() }.toIntArray()
    val locations: FloatArray
        get() {
            // Each point's distance divided by the last point's distance, ending at 1.0. For
            // example, distances 100, 400 and 1000 give 0.1, 0.4 and 1.0. Throws on a null or
            // empty profile.
            val points = profilePoints!!
            val total = points.last().profilePoint.dist
            return points.map { it.profilePoint.dist / total }.toFloatArray()
        }




    /**
     * Leaves the zero label and the labels at the far right blank. The total is fixed when the
     * formatter is created in updateChart.
     */
    class DistanceAxisFormatter(private val totalDistance: Float) : IAxisValueFormatter {
        private val formatter = MeasurementFormatter(MeasurementType.Distance, AppConfig.measurementSystem, LabelType.Short, emptyList())

        override fun getFormattedValue(value: Float, axis: AxisBase?): String {
            if (value == 0f)
                return ""
            // Blank beyond 95% of the total. For example, with a total of 10000, a value of 9600
            // gives 0.96 and no label.
            if ((value / totalDistance) > 0.95)
                return ""
            return formatter.formatDouble(value.toDouble(), true, 0, 2)
        }
    }

    /**
     * Rounds labels to steps in the user's unit system: 20 for metric, 100 otherwise.
     */
    class ElevationAxisFormatter() : IAxisValueFormatter {
        private val formatter = MeasurementFormatter(MeasurementType.Elevation, AppConfig.measurementSystem, LabelType.Short, emptyList())

        override fun getFormattedValue(value: Float, axis: AxisBase?): String {
            // Scale the value to reflect the nearest increment
            val prefs = AppConfig
            val increment = if (prefs.measurementSystem == MeasurementSystem.Metric) 20 else 100
            // The converted value is divided by the step, rounded to a whole number, and
            // multiplied back. For example, a metric converted value of 137 gives 6.85, rounds to
            // 7, and is shown as 140.
            val userUnitsIncrement = increment * Math.round(MeasurementType.Elevation.convertValue(value.toDouble(), prefs.measurementSystem) / increment)
            return formatter.formatInt(userUnitsIncrement.toInt(), false, 0, 0)
        }
    }

    /**
     * Rebuilds a horizontal gradient across the drawable's full width on each resize, placing each
     * color at its point's fraction of that width.
     */
    private class GradientShaderFactory(private val colors: IntArray, private val locations: FloatArray) :
        ShapeDrawable.ShaderFactory() {
        override fun resize(width: Int, height: Int): Shader {
            return LinearGradient(
                0f,
                0f,
                width.toFloat(),
                0f,
                colors,
                locations,
                Shader.TileMode.REPEAT
            )
        }
    }

    /**
     * Open so subclasses can restyle the chart; each read fetches the color resource again.
     * elevationAxisDependency picks both the dataset's axis and the axis that updateChart styles.
     */
    open val axisColor get() = ContextCompat.getColor(context, R.color.chart_axis)
    open val lineColor get() = ContextCompat.getColor(context, R.color.chart_line)
    open val fillColor get() = ContextCompat.getColor(context, R.color.chart_fill)
    open val textColor get() = ContextCompat.getColor(context, R.color.chart_text)
    open val elevationAxisDependency get() = YAxis.AxisDependency.LEFT

    /**
     * Requires a non-empty profile, because both colors and locations read profilePoints directly.
     */
    fun setElevationFill(dataset: LineDataSet) {
        val colors = this.colors
        val locations = this.locations
        val factory = GradientShaderFactory(colors, locations)
        val drawable = PaintDrawable()
        drawable.shape = RectShape()
        drawable.setShaderFactory(factory)
        dataset.setFillDrawable(drawable)
    }
}
