/*
 * Configures a star view for editing ratings. It shows every star, uses normal rating mode and
 * wider star spacing, and loads the advertiser empty and filled drawables.
 */
package net.daldetra.aputils.widget.starview

import android.content.Context
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import aputils.R

class PhotoEditableStarView(context: Context, attrs: AttributeSet) : StarView(context, attrs) {

    override fun applyStyleDefaults() {
        editable = true
        displayMode = StarView.DisplayMode.All
        ratingMode = StarView.RatingMode.Normal

        starSpacing = context.resources
                .getDimension(R.dimen.bigStarSpacing)

        emptyDrawable = ContextCompat.getDrawable(context,
                R.drawable.advertiser_star_empty)
        filledDrawable = ContextCompat.getDrawable(context,
                R.drawable.advertiser_star_filled)
    }
}
