/*
 * Binds one trail row in a list: title, a combined length and ascent line, difficulty icon,
 * summary text, the featured label and a heart that shows whether the trail is saved. Static
 * fields come straight from the Ride, while the heart follows a live asynchronous Realm query on
 * TrailLink rows, so it changes on its own when links are added or marked for deletion. Ratings
 * and photo binding come from the base holder through bindTrail, which runs first.
 */
package net.daldetra.android.controller.traillist

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.hikingproject.android.R
import app.model.Ride
import app.model.TrailLink
import io.realm.Realm
import io.reactivex.disposables.Disposable
import net.daldetra.android.widget.TrailPhotoViewHolder
import net.daldetra.android.widget.MarginHelper
import net.daldetra.apcore.models.getDifficultyIconDark
import net.daldetra.apcore.models.toTrailDifficulty
import net.daldetra.apcore.models.UserItemStatus
import app.measure.MeasurementFormatter

open class TrailItemViewHolder(view: View, private val lengthFormatter: MeasurementFormatter,
                               private val elevationFormatter: MeasurementFormatter)
    : TrailPhotoViewHolder(view) {

    private val titleTextView: TextView = view.findViewById(R.id.titleTextView)
    private val lengthTextView: TextView = view.findViewById(R.id.lengthTextView)
    private val difficultyImageView: ImageView = view.findViewById(R.id.difficultyImageView)
    private val locationTextView: TextView = view.findViewById(R.id.locationTextView)
    /**
     * Public so the list's owner can attach its own click handling; this holder only changes the
     * button's image.
     */
    val favoriteButton: ImageButton = view.findViewById(R.id.favoriteButton)
    private val featuredTextView: TextView = view.findViewById(R.id.featuredTextView)

    /**
     * Held across binds so the next bindItem can dispose the previous query's subscription;
     * lateinit because no query exists before the first bind.
     */
    private lateinit var itemSubscription: Disposable
    private var trailId: Int = 0

    /**
     * A new itemSubscription is stored on each bind after the previous one is disposed, so
     * earlier queries stop updating the heart when the holder is reused.
     */
    open fun bindItem(item: Ride, isFirstItem: Boolean, isLastItem: Boolean, realm: Realm) {
        // Delegated first so the base holder binds its own parts of the row before this class
        // fills in its fields.
        bindTrail(item, realm)
        trailId = item.id
        titleTextView.text = item.title
        // The length allows at most one decimal place, while the ascent is formatted with zero
        // decimal places.
        val lengthStr = lengthFormatter.formatInt(item.laps, minDecimalPlaces = 0, maxDecimalPlaces = 1)
        val ascentStr = elevationFormatter.formatDouble(item.rating.toDouble(), true, 0, 0)

        // Both values share one line, joined by a separator character and followed by the word
        // Ascent.
        lengthTextView.text = "$lengthStr \u2e33 $ascentStr Ascent"

        difficultyImageView.setImageResource(item.toTrailDifficulty().getDifficultyIconDark())

        locationTextView.text = item.summary

        featuredTextView.visibility = if (item.deleted) View.VISIBLE else View.GONE

        // Any TrailLink for this trail that is not pending deletion counts as saved.
        val trailItem = realm.where(TrailLink::class.java)
                .equalTo("trail.id", trailId)
                .notEqualTo("rawStatus", UserItemStatus.PendingDelete.value)
                .findAllAsync()

        if (::itemSubscription.isInitialized) itemSubscription.dispose()
        itemSubscription = trailItem.asFlowable().subscribe {
            // For example, two matching links give size 2 and the selected heart, while zero links
            // show the plain heart.
            updateFavorite(it.size > 0)
        }

        // The first and last flags let MarginHelper give the edge rows different vertical margins.
        MarginHelper.setVerticalMargins(itemView, isFirstItem, isLastItem)
    }

    private fun updateFavorite(isFavorite: Boolean) {
        if (isFavorite) {
            favoriteButton.setImageResource(R.drawable.heart_selected)
        }
        else {
            favoriteButton.setImageResource(R.drawable.heart)
        }
    }
}
