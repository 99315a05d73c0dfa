/*
 * Shows a gem's or trail's rating as stars plus a count, and swaps in the current user's own score
 * when one exists. bindGem and bindTrail both fill the shared ratings first, then start an
 * asynchronous Realm query for the user's score entry. Both binders store that query in the same
 * subscription field and dispose the old one first, so only the latest bound item can change the
 * bars.
 */
package net.daldetra.android.widget

import android.view.View
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.hikingproject.android.R
import app.model.Gem
import app.model.Photo
import app.model.Ride
import app.model.ScoreEntry
import app.model.TrailScore
import io.realm.Realm
import io.realm.RealmList
import io.reactivex.disposables.Disposable
import net.daldetra.android.ensureDisposed
import net.daldetra.apcore.models.UserItemStatus

open class TrailGemViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
    private val rateBar: RatingBar = view.findViewById(R.id.rateBar)
    private val userRateBar: RatingBar = view.findViewById(R.id.userRateBar)
    val ratingCountTextView: TextView = view.findViewById(R.id.ratingCountTextView)
    /**
     * Null until the first bind; it holds only one query at a time, whichever binder ran last.
     */
    private var subscription: Disposable? = null

    fun bindGem(item: Gem, realm: Realm) {
        bindRatings(item.reviews, item.scoreAvg, item.scoreCount, realm)

        // Disposed before reassignment so that a recycled holder stops receiving score updates for
        // the item it showed before.
        disposeSubscription()
        subscription = realm.where(ScoreEntry::class.java)
                .equalTo("gemId", item.id)
                .notEqualTo("rawStatus", UserItemStatus.PendingDelete.value)
                .findAllAsync()
                .asFlowable().subscribe({
                    // Only the first matching entry is used, and an empty result gives null, which
                    // brings back the average bar.
                    val score = it.firstOrNull()?.score
                    showUserScore(score)
                })
    }

    /**
     * Open so subclasses can add to the rating display; the base version sets only the stars and
     * the count text.
     */
    open fun bindRatings(photos: RealmList<Photo>, scoreAvg: Float, scoreCount: Int, realm: Realm) {
        rateBar.rating = scoreAvg
        // A count of zero, or anything lower, clears the count and uses the unrated description
        // for both views, so screen readers do not announce a zero average.
        if (scoreCount > 0) {
            ratingCountTextView.text = scoreCount.toString()
            val ratingDesc = view.context.getString(R.string.rating_stars_desc, scoreAvg, scoreCount)
            rateBar.contentDescription = ratingDesc
            ratingCountTextView.contentDescription = ratingDesc
        }
        else {
            ratingCountTextView.text = ""
            val unratedDesc = view.context.getString(R.string.rating_stars_unrated_desc)
            rateBar.contentDescription = unratedDesc
            ratingCountTextView.contentDescription = unratedDesc
        }
    }

    fun bindTrail(item: Ride, realm: Realm) {
        bindRatings(item.sections, item.scoreAvg, item.scoreCount, realm)

        disposeSubscription()
        subscription = realm.where(TrailScore::class.java)
                .equalTo("trailId", item.id)
                .notEqualTo("rawStatus", UserItemStatus.PendingDelete.value)
                .findAllAsync()
                .asFlowable().subscribe {
                    val score = it.firstOrNull()?.score
                    showUserScore(score)
                }
    }

    fun disposeSubscription() {
        // A null subscription is skipped by the safe call.
        subscription?.ensureDisposed()
    }

    /**
     * Only one bar is shown at a time: with a score, for example 4, the average bar is hidden and
     * the user bar shows 4 stars; with null, the user bar is hidden again.
     */
    fun showUserScore(userScore: Int?) {
        if (userScore != null) {
            rateBar.visibility = View.GONE
            userRateBar.rating = userScore.toFloat()
            userRateBar.contentDescription = view.context.getString(R.string.rating_stars_user_desc, userScore)
            userRateBar.visibility = View.VISIBLE
        }
        else {
            userRateBar.visibility = View.GONE
            rateBar.visibility = View.VISIBLE
        }
    }
}
