/*
 * Fills one trail row from a Ride: the title, a summary line of three formatted measurements, a
 * difficulty icon and a featured label. A selected row also shows the photo and the elevation
 * chart, and points the chart at the ride's id. The scrub listener is attached to the chart once,
 * at construction. Every bind first calls bindTrail from the TrailPhotoViewHolder base with the
 * shared Realm. The adapter reaches the chart through elevationProfile to feed it the current
 * location.
 */
package net.daldetra.android.controller.traillist

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.hikingproject.android.R
import trail.elevation.ElevationChartView
import trail.elevation.ScrubListener
import io.realm.Realm
import kotlin.math.abs
import app.measure.MeasurementFormatter
import app.model.Ride
import net.daldetra.android.widget.TrailPhotoViewHolder
import net.daldetra.apcore.models.getDifficultyIconDark
import net.daldetra.apcore.models.toTrailDifficulty

open class TrailViewHolder(
    view: View,
    private val lengthFormatter: MeasurementFormatter,
    private val elevationFormatter: MeasurementFormatter,
    scrubListener: ScrubListener
) : TrailPhotoViewHolder(view) {

    private val titleView: TextView = view.findViewById(R.id.titleTextView)
    private val featuredView: TextView = view.findViewById(R.id.featuredTextView)
    private val lengthView: TextView = view.findViewById(R.id.lengthTextView)
    private val difficultyView: ImageView = view.findViewById(R.id.difficultyImageView)
    private val photoView: ImageView = view.findViewById(R.id.photoView)
    private val profileView: ElevationChartView = view.findViewById(R.id.profileView)
    /**
     * Id of the ride bound last, overwritten on every bind.
     */
    private var trailId = 0

    init {
        profileView.scrubListener = scrubListener
    }

    open fun bind(item: Ride, selected: Boolean, realm: Realm) {
        bindTrail(item, realm)
        trailId = item.id
        titleView.text = item.title
        // The length text comes from laps, shown with zero to one decimal place.
        val lengthText = lengthFormatter.formatInt(item.laps, minDecimalPlaces = 0, maxDecimalPlaces = 1)
        val elevationText = elevationFormatter.formatDouble(item.rating.toDouble(), true, 0, 0)
        // maxSpeed may be negative, and abs makes the Down figure positive: -120 is shown as 120.
        // Like the Up figure, it has no decimals.
        val maxSpeed = abs(item.maxSpeed)
        val speedText = elevationFormatter.formatDouble(maxSpeed.toDouble(), true, 0, 0)
        lengthView.text = "$lengthText  ⸳  $elevationText Up  ⸳  $speedText Down"
        val difficulty = item.toTrailDifficulty()
        difficultyView.setImageResource(difficulty.getDifficultyIconDark())
        // The featured label is shown for rides whose deleted flag is set.
        featuredView.visibility = if (item.deleted) View.VISIBLE else View.GONE
        photoView.visibility = if (selected) View.VISIBLE else View.GONE
        profileView.visibility = if (selected) View.VISIBLE else View.GONE

        // The chart's trail id is set only for a selected row. Unselected rows keep whatever id
        // the chart already had while it is hidden.
        if (selected) {
            profileView.trailId = item.id
        }
    }

    fun elevationProfile(): ElevationChartView {
        return profileView
    }
}
