/*
 * Supplies the content view for a map marker's info window, showing a profile point's distance,
 * elevation and grade. Callers set the point and the marker first, and content is produced only
 * when the map asks about that same marker while a point is set. The popup view is inflated once
 * and reused, with its text fields refilled on each request. Returning null from getInfoWindow
 * keeps the map's default window frame around this content.
 */
package maps

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.hikingproject.android.R

import app.elevation.ProfilePoint

import app.measure.MeasurementFormatter

import com.google.android.gms.maps.GoogleMap

import net.daldetra.apcore.AppConfig
import net.daldetra.aputils.LabelType
import net.daldetra.aputils.MeasurementType

import com.google.android.gms.maps.model.Marker

class ScrubberInfoAdapter(
    private val inflater: LayoutInflater
) : GoogleMap.InfoWindowAdapter {

    private var point: ProfilePoint? = null
    private var marker: Marker? = null
    private var popup: View? = null

    /**
     * Both formatters read AppConfig.measurementSystem once, when the adapter is built.
     */
    private val elevationFormatter = MeasurementFormatter(
        measurementType = MeasurementType.Elevation,
        measurementSystem = AppConfig.measurementSystem,
        labelType = LabelType.Short,
        emptyList()
    )

    private val distanceFormatter = MeasurementFormatter(
        measurementType = MeasurementType.Distance,
        measurementSystem = AppConfig.measurementSystem,
        labelType = LabelType.Short,
        emptyList()
    )

    // This popup uses the layout scrubber_contents.xml
    override fun getInfoContents(marker: Marker?): View? {
        // Returning null lets the map use its default contents for any other marker, or when no
        // point is set.
        if (point == null || marker != this.marker) {
            return null
        }

        if (popup == null) {
            popup = inflater.inflate(R.layout.scrubber_contents, null)
        }

        val distanceTextureView = popup!!.findViewById<TextView>(R.id.title_textView)
        val elevationTextureView = popup!!.findViewById<TextView>(R.id.elevation_textView)
        val gradeTextView = popup!!.findViewById<TextView>(R.id.grade_textView)

        distanceTextureView.text = distanceFormatter.formatDouble(
            value = point!!.distance,
            convert = true,
            0,
            2
        )
        elevationTextureView.text = elevationFormatter.formatDouble(point!!.elevation, true, 0, 0)

        gradeTextView.text = "${point!!.grade}% grade"

        return popup
    }

    override fun getInfoWindow(marker: Marker?): View? = null

    fun setPoint(point: ProfilePoint?) {
        this.point = point
    }

    fun setMarker(marker: Marker?) {
        this.marker = marker
    }
}
