/*
 * Saves, changes or clears the star rating of one photo in a single Realm transaction, and returns
 * any exception instead of throwing it.
 */
package app.sync.tasks

import app.model.RatedUserItem
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.openDataRealm
import net.daldetra.apcore.models.UserItemStatus

fun saveRating(id: Int, stars: Float): Exception? {
    var ex: Exception? = null
    val realm = AppCore.openDataRealm()
    try {
        realm.beginTransaction()
        val rating = realm.where(RatedUserItem::class.java).equalTo("photoId", id).findFirst()

        // Stars above zero create or update a rating with status New. Otherwise an existing New
        // rating is deleted outright, and a rating with any other status becomes PendingDelete.
        // With no rating and stars 0, nothing changes.
        if (rating == null && stars > 0) {
            val newRating = RatedUserItem()
            newRating.photoId = id
            if (stars > 0) {
                // toInt truncates, so 3.7 stars is stored as 3.
                newRating.stars = stars.toInt()
            }
            realm.insert(newRating)
        } else if (stars > 0) {
            rating?.status = UserItemStatus.New
            rating?.stars = stars.toInt()
        } else if (rating != null) {
            if (rating.status == UserItemStatus.New)
                rating.deleteFromRealm()
            else
                rating.status = UserItemStatus.PendingDelete
        }

        realm.commitTransaction()
    } catch (e: Exception) {
        ex = e
    } finally {
        if (realm.isInTransaction) {
            realm.cancelTransaction()
        }
        realm.close()
    }

    return ex
}
