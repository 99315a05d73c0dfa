/*
 * Configures a small, read-only star view that shows only the set stars, with unset stars gone
 * rather than drawn empty. StarView calls applyStyleDefaults during its init and from its
 * ratingStyle setter, so changing ratingStyle reselects the filled drawable. The community and
 * user styles each get their own filled image and share one half-star image.
 */
package net.daldetra.aputils.widget.starview

import android.content.Context
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import aputils.R

class PhotoSmallStarView(context: Context, attrs: AttributeSet) : StarView(context, attrs) {

    override fun applyStyleDefaults() {
        displayMode = StarView.DisplayMode.OnlySet
        ratingMode = StarView.RatingMode.Normal

        editable = false

        emptyDrawable = ContextCompat.getDrawable(context,
                R.drawable.photo_star_small_empty)

        when (ratingStyle) {
            StarView.RatingStyle.Community -> {
                filledDrawable = ContextCompat.getDrawable(context,
                        R.drawable.photo_star_small_community)
                halfDrawable = ContextCompat.getDrawable(context,
                        R.drawable.photo_star_small_half)
            }
            StarView.RatingStyle.User -> {
                filledDrawable = ContextCompat.getDrawable(context,
                        R.drawable.photo_star_small_user)
                halfDrawable = ContextCompat.getDrawable(context,
                        R.drawable.photo_star_small_half)
            }
        }
    }
}
