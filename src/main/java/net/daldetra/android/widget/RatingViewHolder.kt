/*
 * Recycler row holder that shows an average star rating and count, and swaps in the user's own
 * score when a matching Realm record exists. bindGem and bindTrail first bind the rating, then
 * replace the single live subscription with a query for the item's record that skips
 * pending-delete entries. Each emission goes to showUserScore, which keeps exactly one of the two
 * bars visible. disposeSubscription releases the query held in the subscription field.
 */
package net.daldetra.android.widget

import android.view.View
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.model.Activity2
import app.model.Gem
import app.model.ScoredUserItem
import app.model.TrailSummary
import com.hikingproject.android.R
import io.reactivex.disposables.Disposable
import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmResults
import net.daldetra.android.ensureDisposed
import net.daldetra.apcore.models.UserItemStatus
import app.model.SportActivityRecord

open class RatingViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

    private val rateBar: RatingBar = itemView.findViewById(R.id.rateBar)
    private val userRateBar: RatingBar = itemView.findViewById(R.id.userRateBar)
    val ratingCountTextView: TextView = itemView.findViewById(R.id.ratingCountTextView)
    /**
     * Holds this row's one live Realm query; it is null until bindGem or bindTrail runs.
     */
    private var subscription: Disposable? = null

    fun bindGem(item: Gem, realm: Realm) {
        bindPhotos(item.reviews, item.rating, item.photoTotal, realm)

        // Dropping the previous query first keeps a recycled holder from showing another item's
        // score.
        disposeSubscription()
        // asFlowable emits the current results and emits again on each change, so the user's score
        // stays current while subscribed.
        subscription = realm.where(ScoredUserItem::class.java).equalTo("gemId", item.id)
                .notEqualTo("rawStatus", UserItemStatus.PendingDelete.value)
                .findAll().asFlowable().subscribe { res -> onGemStatusLoaded(res) }
    }

    private fun onGemStatusLoaded(res: RealmResults<ScoredUserItem>) {
        showUserScore(res.firstOrNull()?.score)
    }

    private fun onTrailStatusLoaded(res: RealmResults<TrailSummary>) {
        showUserScore(res.firstOrNull()?.scoreValue)
    }

    open fun bindPhotos(
            photos: RealmList<SportActivityRecord>, rating: Float, ratingCount: Int, realm: Realm
    ) {
        rateBar.rating = rating
        // A zero or negative count clears the count text and uses the unrated description for both
        // views.
        if (ratingCount > 0) {
            ratingCountTextView.text = ratingCount.toString()
            val string = itemView.context.getString(R.string.rating_stars_desc, rating, ratingCount)
            rateBar.contentDescription = string
            ratingCountTextView.contentDescription = string
        } else {
            ratingCountTextView.text = ""
            val string = itemView.context.getString(R.string.rating_stars_unrated_desc)
            rateBar.contentDescription = string
            ratingCountTextView.contentDescription = string
        }
    }

    fun bindTrail(item: Activity2, realm: Realm) {
        bindPhotos(item.splitsValue, item.totalDistanceAlias, item.durationAlias, realm)

        disposeSubscription()
        subscription = realm.where(TrailSummary::class.java).equalTo("trailId", item.id)
                .notEqualTo("rawStatus", UserItemStatus.PendingDelete.value)
                .findAll().asFlowable().subscribe { res -> onTrailStatusLoaded(res) }
    }

    fun disposeSubscription() {
        subscription?.ensureDisposed()
    }

    fun showUserScore(userScore: Int?) {
        // A score of 4 hides the average bar and shows 4 user stars; null hides the user bar and
        // restores the average bar.
        if (userScore != null) {
            rateBar.visibility = View.GONE
            userRateBar.rating = userScore.toFloat()
            userRateBar.contentDescription = itemView.context.getString(R.string.rating_stars_user_desc, userScore)
            userRateBar.visibility = View.VISIBLE
        } else {
            userRateBar.visibility = View.GONE
            rateBar.visibility = View.VISIBLE
        }
    }
}
