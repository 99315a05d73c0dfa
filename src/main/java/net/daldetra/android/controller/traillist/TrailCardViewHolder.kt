/*
 * Binds one Activity2 to a list card and keeps its favorite heart in sync with the realm. Each
 * bind first cancels the previous subscription and then starts an async query for TrailLink rows
 * that point at this trail and are not pending deletion. Every emission of that query switches the
 * heart between its selected and plain drawable. Top and bottom margins come from the first-row
 * and last-row flags.
 */
package net.daldetra.android.controller.traillist

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import app.measure.MeasurementFormatter
import app.model.Activity2
import app.model.TrailLink
import net.daldetra.apcore.models.getDifficultyIconDark
import net.daldetra.apcore.models.toTrailDifficulty
import com.hikingproject.android.R
import io.reactivex.disposables.Disposable
import io.realm.Realm
import io.realm.RealmResults
import net.daldetra.android.widget.PhotoViewHolder
import net.daldetra.android.widget.ViewMarginHelper
import net.daldetra.apcore.models.UserItemStatus

open class TrailCardViewHolder(
    view: View,
    private val lengthFormatter: MeasurementFormatter,
    private val elevationFormatter: MeasurementFormatter
) :
    PhotoViewHolder(view) {

    internal var trailId: Int = 0
    private val titleTextView: TextView = view.findViewById(R.id.titleTextView)
    private val lengthTextView: TextView = view.findViewById(R.id.lengthTextView)
    private val difficultyImageView: ImageView = view.findViewById(R.id.difficultyImageView)
    private val locationTextView: TextView = view.findViewById(R.id.locationTextView)
    private val featuredTextView: TextView = view.findViewById(R.id.featuredTextView)
    /**
     * Public so callers can attach their own click handling; this class only changes its icon.
     */
    val favoriteButton: ImageButton = view.findViewById(R.id.favoriteButton)
    /**
     * Assigned on the first bind; the isInitialized check in bind guards the first dispose.
     */
    private lateinit var todoSubscription: Disposable


    /**
     * Any matching link marks the trail as a favorite: one row gives heart_selected, zero rows
     * give heart.
     */
    private fun onTodoResultsChanged(holder: TrailCardViewHolder, results: RealmResults<TrailLink>) = holder.setFavoriteIcon(results.size > 0)

    private fun setFavoriteIcon(show: Boolean) {
        if (show) {
            favoriteButton.setImageResource(R.drawable.heart_selected)
        } else {
            favoriteButton.setImageResource(R.drawable.heart)
        }
    }

    open fun bind(activity2: Activity2, isFirstRow: Boolean, isLastRow: Boolean, realm: Realm) {
        bindTrail(activity2, realm)
        // Must be set before the query below, which filters on trailId.
        trailId = activity2.id
        titleTextView.text = activity2.title
        val lengthString = lengthFormatter.formatDouble(activity2.temperatureValue, minDecimalPlaces = 0, maxDecimalPlaces = 1)
        val upString = elevationFormatter.formatDouble(activity2.speedAlias.toDouble(), true, 0, 0)
        lengthTextView.text = "$lengthString ⸳ $upString Ascent"
        val difficulty = activity2.toTrailDifficulty()
        difficultyImageView.setImageResource(difficulty.getDifficultyIconDark())
        locationTextView.text = activity2.externalIdValue
        featuredTextView.visibility = if (activity2.isArchivedValue) View.VISIBLE else View.GONE
        // A reused holder would otherwise keep its earlier subscription and let another trail's
        // results overwrite this card's heart.
        if (::todoSubscription.isInitialized) todoSubscription.dispose()
        // Rows whose rawStatus equals PendingDelete's value are excluded, so a link being removed
        // already shows the plain heart.
        todoSubscription = realm
            .where(TrailLink::class.java)
            .equalTo("trail.id", trailId)
            .notEqualTo("rawStatus", UserItemStatus.PendingDelete.value)
            .findAllAsync()
            .asFlowable()
            .subscribe { results -> this.onTodoResultsChanged(this, results) }
        // The first and last rows get their own top and bottom margins.
        ViewMarginHelper.setTopBottomMargins(view, isFirstRow, isLastRow)
    }
}
