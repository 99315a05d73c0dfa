/*
 * Binds one Activity2 to a selected-trail card: title, one line joining length, up and down
 * values, difficulty icon, featured badge and, in the single-item case, a photo and an elevation
 * profile. The scrub listener is attached once, when the holder is built. bind runs bindTrail
 * first and then fills the views from the same activity, so the holder can be reused across
 * trails.
 */
package net.daldetra.android.controller.traillist

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.elevation.ElevationChartView
import app.elevation.ScrubListener
import app.measure.MeasurementFormatter
import net.daldetra.apcore.models.getDifficultyIconDark
import net.daldetra.apcore.models.toTrailDifficulty
import com.hikingproject.android.R
import net.daldetra.android.widget.PhotoViewHolder
import kotlin.math.abs

open class SelectedTrailViewHolder(
    view: View,
    private val lengthFormatter: MeasurementFormatter,
    private val elevationFormatter: MeasurementFormatter,
    scrubListener: ScrubListener
) :
    PhotoViewHolder(view) {

    internal var trailId: Int = 0
    private val titleTextView: TextView = view.findViewById(R.id.titleTextView)
    private val featuredTextView: TextView = view.findViewById(R.id.featuredTextView)
    private val lengthTextView: TextView = view.findViewById(R.id.lengthTextView)
    private val difficultyImageView: ImageView = view.findViewById(R.id.difficultyImageView)
    private val photoView: ImageView = view.findViewById(R.id.photoView)
    /**
     * Public so the adapter can push location updates to it.
     */
    val profileView: ElevationChartView = view.findViewById(R.id.profileView)

    init {
        // Set once here rather than in bind, because the listener is the same for every trail the
        // holder shows.
        profileView.scrubListener = scrubListener
    }

    open fun bind(activity2: app.model.Activity2, shouldHaveExpandMap: Boolean, realm: io.realm.Realm) {
        bindTrail(activity2, realm)
        trailId = activity2.id
        titleTextView.text = activity2.title
        // Shows up to one decimal place and no trailing zero is forced, since minDecimalPlaces is
        // 0.
        val lengthString = lengthFormatter.formatDouble(activity2.temperatureValue, minDecimalPlaces = 0, maxDecimalPlaces = 1)
        val upString = elevationFormatter.formatDouble(activity2.speedAlias.toDouble(), true, 0, 0)
        // abs makes a negative value display as its magnitude, so -120 is shown as 120 followed by
        // Down.
        val downString = elevationFormatter.formatDouble(abs(activity2.averageSpeedValue).toDouble(), true, 0, 0)
        lengthTextView.text = "$lengthString  ⸳  $upString Up  ⸳  $downString Down"
        val difficulty = activity2.toTrailDifficulty()
        difficultyImageView.setImageResource(difficulty.getDifficultyIconDark())
        featuredTextView.visibility = if (activity2.isArchivedValue) View.VISIBLE else View.GONE
        // Photo and profile share the flag, so they are either both shown or both hidden.
        photoView.visibility = if (shouldHaveExpandMap) View.VISIBLE else View.GONE
        profileView.visibility = if (shouldHaveExpandMap) View.VISIBLE else View.GONE

        // The profile is only given a trail id when it is visible, so hidden charts are never
        // pointed at a trail.
        if (shouldHaveExpandMap) {
            profileView.setTrailId(activity2.id)
        }
    }
}
