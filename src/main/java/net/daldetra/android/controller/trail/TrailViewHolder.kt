/*
 * Binds one Ride into a list row: title, a combined length and ascent line, a difficulty icon, a
 * label, and a conditions panel. The child views are looked up once at construction and reused on
 * every bind. bind first hands the ride to bindTrail from RatingViewHolder, then fills its own
 * views. It ends by passing the ride's condition report to updateConditions, which is public so
 * the panel can also be refreshed on its own.
 */
package net.daldetra.android.controller.trail

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.hikingproject.android.R
import dates.DateFormatter
import io.realm.Realm
import app.model.Ride
import app.model.TrailConditionReport
import net.daldetra.apcore.models.getDifficultyIconDark
import net.daldetra.apcore.models.toTrailDifficulty
import net.daldetra.android.widget.RatingViewHolder
import net.daldetra.apcore.TrailConditions
import net.daldetra.apcore.models.TrailConditionStatus
import app.measure.MeasurementFormatter

class TrailViewHolder(
	view: View,
	private val lengthFormatter: MeasurementFormatter,
	private val elevationFormatter: MeasurementFormatter
) : RatingViewHolder(view) {

	private val titleTextView: TextView = view.findViewById(R.id.titleTextView)
	private val lengthTextView: TextView = view.findViewById(R.id.lengthTextView)
	private val difficultyImageView: ImageView = view.findViewById(R.id.difficultyImageView)
	private val featuredTextView: TextView = view.findViewById(R.id.featuredTextView)
	private val conditionsDetailImageView: ImageView = view.findViewById(R.id.conditionsDetailImageView)
	private val conditionTextView: TextView = view.findViewById(R.id.conditionTextView)
	private val conditionDetailTextView: TextView = view.findViewById(R.id.conditionDetailTextView)
	private val conditionUpdatedTextView: TextView = view.findViewById(R.id.conditionUpdatedTextView)

	private var trailId: Int = 0

	override fun bind(trail: Ride, position: Int?, realm: Realm) {
		bindTrail(trail, realm)

		trailId = trail.id
		titleTextView.text = trail.title
		// Length comes from temperatureValue and is shown with up to one decimal place.
		val distance = lengthFormatter.formatDouble(trail.temperatureValue, minDecimalPlaces = 0, maxDecimalPlaces = 1)
		// Ascent comes from speedAlias and is shown with zero decimal places.
		val ascent = elevationFormatter.formatDouble(trail.speedAlias, true, 0, 0)
		// The result reads like "3.5 mi ⸳ 400 ft Ascent" when the formatters return "3.5 mi" and
		// "400 ft".
		lengthTextView.text = distance + " \u2e33 " + ascent + " Ascent"
		val difficulty = trail.toTrailDifficulty()
		difficultyImageView.setImageResource(difficulty.getDifficultyIconDark())
		// The view is set to GONE when the flag is false, so a recycled row does not keep a
		// visible label.
		featuredTextView.visibility = if (trail.isArchivedValue) View.VISIBLE else View.GONE

		// A null report here selects the hidden-panel branch of updateConditions.
		val location = TrailConditions.fromTrail(trail)
		updateConditions(location)
	}

	fun getTitleTextView() = titleTextView

	fun getLengthTextView() = lengthTextView

	fun updateConditions(conditions: TrailConditionReport?) {
		if (conditions != null) {
			// The layout is looked up on each call rather than cached like the other views.
			view.findViewById<RelativeLayout>(R.id.conditionsDetailLayout).visibility = View.VISIBLE
			conditionsDetailImageView.setImageResource(conditions.statusEnum.iconRes)
			conditionTextView.text = "Conditions: " + conditions.statusEnum.displayName
			conditionTextView.setTextColor(conditions.statusEnum.getColor(view.context))
			conditionDetailTextView.text = conditions.notesValue
			conditionUpdatedTextView.text = DateFormatter().format(conditions.dateValue)
		} else {
			// The panel is hidden, but its icon and text are still set to the Unknown status, so
			// they never show a previous trail's status.
			view.findViewById<RelativeLayout>(R.id.conditionsDetailLayout).visibility = View.GONE
			val unknown = TrailConditionStatus.Unknown
			conditionsDetailImageView.setImageResource(unknown.iconRes)
			conditionTextView.text = "Conditions: " + unknown.displayName
			conditionTextView.setTextColor(unknown.getColor(view.context))
		}
	}
}
