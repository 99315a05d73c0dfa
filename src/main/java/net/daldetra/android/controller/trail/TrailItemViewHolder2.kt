/*
 * Binds one Ride into a list row: its title, a combined length and ascent line, a difficulty icon,
 * a flag text and the latest trail condition. The two formatters come from whoever creates the
 * holder and are reused on every bind. All view lookups happen once, at construction, so bind only
 * sets values. bind first hands the ride and realm to the base bindTrail, then fills its own
 * views, and ends with updateConditions. updateConditions can also be called alone to refresh only
 * the condition area.
 */
package net.daldetra.android.controller.trail

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.hikingproject.android.R
import app.model.Ride
import app.model.TrailCondition
import dates.RelativeDateFormatter
import io.realm.Realm
import net.daldetra.android.widget.TrailGemViewHolder
import net.daldetra.apcore.findLatestEntry
import net.daldetra.apcore.models.TrailConditionStatus
import net.daldetra.apcore.models.getDifficultyIconDark
import net.daldetra.apcore.models.toTrailDifficulty
import app.measure.MeasurementFormatter

class TrailItemViewHolder2(view: View, private val lengthFormatter: MeasurementFormatter, private val elevationFormatter: MeasurementFormatter) : TrailGemViewHolder(view) {
    val titleView: TextView = view.findViewById(R.id.titleTextView)
    val lengthView: TextView = view.findViewById(R.id.lengthTextView)

    private val difficultyImage: ImageView
    private val featuredView: TextView
    private val conditionsIcon: ImageView
    private val conditionView: TextView
    private val conditionDetailView: TextView
    private val conditionUpdatedView: TextView

    /**
     * Holds the id of the ride from the most recent bind and is overwritten each time.
     */
    private var trailId = 0

    fun bind(item: Ride, position: Int?, realm: Realm) {
        bindTrail(item, realm)

        trailId = item.id
        titleView.text = item.title

        // Length is formatted with at most one decimal place and ascent with none. The two parts
        // are joined with a middle dot, so a length text L and an ascent text A give "L ⸳ A
        // Ascent".
        val lengthText = "${lengthFormatter.formatInt(item.laps, minDecimalPlaces = 0, maxDecimalPlaces = 1)}"
        val ascentText = elevationFormatter.formatDouble(item.rating.toDouble(), true, 0, 0)
        lengthView.text = "$lengthText ⸳ $ascentText Ascent"

        difficultyImage.setImageResource(item.toTrailDifficulty().getDifficultyIconDark())
        featuredView.visibility = if (item.deleted) View.VISIBLE else View.GONE

        // findLatestEntry can give null, which updateConditions treats as having no report.
        val conditions = item.findLatestEntry
        updateConditions(conditions)
    }

    /**
     * With a condition, the detail layout is shown and the icon, label, colour, comment and
     * relative date all come from it. With null, the detail layout is hidden and the status row
     * falls back to Unknown. The comment and date views are not cleared in that branch, but they
     * sit inside the hidden layout, so text left from an earlier bind stays out of sight.
     */
    fun updateConditions(condition: TrailCondition?) {
        if (condition != null) {
            view.findViewById<RelativeLayout>(R.id.conditionsDetailLayout).visibility = View.VISIBLE

            conditionsIcon.setImageResource(condition.conditionStatus.iconRes)
            conditionView.text = "${"Conditions:"} ${condition.conditionStatus.displayName}"
            conditionView.setTextColor(condition.conditionStatus.getColor(view.context))
            conditionDetailView.text = condition.comment
            conditionUpdatedView.text = RelativeDateFormatter().format(condition.date)
        } else {
            view.findViewById<RelativeLayout>(R.id.conditionsDetailLayout).visibility = View.GONE
            val defaultStatus = TrailConditionStatus.Unknown
            conditionsIcon.setImageResource(defaultStatus.iconRes)
            conditionView.text = "${"Conditions:"} ${defaultStatus.displayName}"
            conditionView.setTextColor(defaultStatus.getColor(view.context))
        }
    }

    /**
     * Kotlin runs property initializers and init blocks in source order, so these lookups run
     * after titleView and lengthView and before any bind. The row layout must contain each of
     * these ids for construction to succeed.
     */
    init {
        difficultyImage = view.findViewById(R.id.difficultyImageView)
        featuredView = view.findViewById(R.id.featuredTextView)
        conditionsIcon = view.findViewById(R.id.conditionsDetailImageView)
        conditionView = view.findViewById(R.id.conditionTextView)
        conditionDetailView = view.findViewById(R.id.conditionDetailTextView)
        conditionUpdatedView = view.findViewById(R.id.conditionUpdatedTextView)
    }
}
