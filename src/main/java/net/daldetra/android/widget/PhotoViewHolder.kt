/*
 * Rating row holder that also shows a photo. After the inherited rating binding, it loads the
 * secondary image of the highest-scoring record through the shared Picasso instance, or shows a
 * placeholder when the list is empty.
 */
package net.daldetra.android.widget

import android.view.View
import android.widget.ImageView
import app.model.SportActivityRecord
import com.hikingproject.android.R
import io.realm.Realm
import io.realm.RealmList
import io.realm.Sort
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.ImageCache

open class PhotoViewHolder(view: View) : RatingViewHolder(view) {
    override fun bindPhotos(
        photos: RealmList<SportActivityRecord>,
        rating: Float,
        ratingCount: Int,
        realm: Realm
    ) {
        super.bindPhotos(photos, rating, ratingCount, realm)

        val photoView = itemView.findViewById<ImageView>(R.id.photoView)

        // Sorting descending on scoreAvg puts the best record first; AppCore.sport must be
        // non-null, or the !! throws.
        val bestPhotos = photos.sort("scoreAvg", Sort.DESCENDING)
        val best = bestPhotos.firstOrNull()

        if (best != null) {
            ImageCache.picasso.load(best.getSecondaryUrl(AppCore.sport!!)).into(photoView)
        } else {
            photoView.setImageResource(R.drawable.placeholder)
        }
    }
}
