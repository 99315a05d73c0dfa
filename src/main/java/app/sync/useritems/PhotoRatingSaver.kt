/*
 * Saves or clears the star rating for one photo locally, so that a later sync sends it. The
 * function returns any exception instead of throwing it.
 */
package app.sync.useritems

import app.model.PhotoRating
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.models.UserItemStatus
import net.daldetra.apcore.openDataRealm

fun saveRating(id: Int, stars: Float): Exception? {
    val realm = AppCore.openDataRealm()

    try {
        realm.beginTransaction()

        val record = realm.where(PhotoRating::class.java).equalTo("photoId", id).findFirst()

        // A positive rating inserts a new record or updates an existing one and marks it New.
        // stars.toInt() truncates, so 3.7 stores 3. With no record and zero stars, nothing
        // happens.
        if (record == null && stars > 0) {
            val entry = PhotoRating()
            entry.photoId = id
            if (stars > 0) {
                entry.score = stars.toInt()
            }
            realm.insert(entry)
        } else if (stars > 0) {
            record?.status = UserItemStatus.New
            record?.score = stars.toInt()
        } else {
            if (record != null) {
                // A New record is removed outright. Any other record becomes PendingDelete so the
                // next sync reports the deletion.
                if (record.status == UserItemStatus.New) {
                    // Just delete the item
                    record.deleteFromRealm()
                } else {
                    record.status = UserItemStatus.PendingDelete
                }
            }
        }

        realm.commitTransaction()
    } catch (e: Exception) {
        return e
    } finally {
        // This is reached still inside a transaction only when something failed before the commit.
        if (realm.isInTransaction) realm.cancelTransaction()
        realm.close()
    }

    return null
}
