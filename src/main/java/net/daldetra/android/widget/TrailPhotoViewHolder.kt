/*
 * Extends the inherited rating binding to show the best-scored photo in photoView, or a
 * placeholder when the list is empty.
 */
package net.daldetra.android.widget

import android.view.View
import android.widget.ImageView
import com.hikingproject.android.R
import io.realm.Realm
import io.realm.RealmList
import io.realm.Sort
import app.model.Photo
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.ImageCache

open class TrailPhotoViewHolder(view: View) : TrailGemViewHolder(view) {

    override fun bindRatings(photos: RealmList<Photo>, rating: Float, position: Int, realm: Realm) {
        super.bindRatings(photos, rating, position, realm)

        val photoView = view.findViewById<View>(R.id.photoView) as ImageView
        // The photo with the highest scoreAvg comes first; firstOrNull yields null for an empty
        // list, which selects the placeholder branch.
        val best = photos.sort("scoreAvg", Sort.DESCENDING).firstOrNull()

        if (best != null) {
            // Throws if AppCore.sport is null.
            ImageCache.picasso.load(best.getSecondaryUrl(AppCore.sport!!))
                    .into(photoView)
        } else {
            photoView.setImageResource(R.drawable.placeholder)
        }
    }

}
