/*
 * Fills a Google Maps info window for a single marker with the distance, elevation and grade of a
 * profile point. The caller sets the marker and the point first. getInfoContents fills a reused
 * view only when a point is set and the marker matches; otherwise it returns null, and the map
 * falls back to its default window.
 */
package app.map

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import app.measure.MeasurementFormatter
import net.daldetra.android.R
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.GoogleMap
import net.daldetra.apcore.AppConfig
import net.daldetra.aputils.LabelType
import net.daldetra.aputils.MeasurementType
import trail.elevation.ProfilePoint

class ScrubberInfoWindowAdapter(private val inflater: LayoutInflater)
    : GoogleMap.InfoWindowAdapter {

    /**
     * Both formatters read AppConfig.measurementSystem once, when the adapter is built, so a later
     * change to that setting is not picked up.
     */
    private val elevationFormatter = MeasurementFormatter(MeasurementType.Elevation,
        AppConfig.measurementSystem, LabelType.Short, emptyList())

    private val distanceFormatter = MeasurementFormatter(MeasurementType.Distance,
        AppConfig.measurementSystem, LabelType.Short, emptyList())

    private var popup : View? = null
    private var scrubberPoint : ProfilePoint? = null
    private var marker: Marker? = null

    override fun getInfoContents(marker: Marker): View? {
        // The stored marker is compared by equality, and a null stored marker never matches
        // because the parameter is non-null.
        if (scrubberPoint == null || marker != this.marker) {
            return null
        }

        // The view is inflated once with no parent and reused, so each call overwrites the same
        // three text views.
        if (popup == null) {
            popup = inflater.inflate(R.layout.scrubber_contents, null)
        }

        val titleView = popup!!.findViewById<TextView>(R.id.title_textView)
        val elevationView = popup!!.findViewById<TextView>(R.id.elevation_textView)
        val gradeTextView = popup!!.findViewById<TextView>(R.id.grade_textView)

        val scrubberPoint = this.scrubberPoint!!

        titleView.text = distanceFormatter.formatDouble(scrubberPoint.dist.toDouble(), true, 0, 2)
        elevationView.text = elevationFormatter.formatDouble(scrubberPoint.elevation.toDouble(), true, 0, 0)
        // The grade is put straight into the text, so a grade of 5 shows as "5% grade".
        gradeTextView.text = "${scrubberPoint.grade}% grade"

        return popup
    }

    /**
     * Returning null makes the map draw its default frame around the view from getInfoContents.
     */
    override fun getInfoWindow(marker: Marker): View? {
        return null
    }

    fun setMarker(marker: Marker?) {
        this.marker = marker
    }

    fun setScrubberPoint(scrubberPoint: ProfilePoint?) {
        this.scrubberPoint = scrubberPoint
    }
}
