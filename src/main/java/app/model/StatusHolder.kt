/*
 * Lets implementers store their status as a string while callers use UserItemStatus; toJson
 * returns each type's JSON form.
 */
package app.model

import net.daldetra.apcore.models.UserItemStatus
import org.json.JSONException

interface StatusHolder {
    // Status stored in its string form.
    var statusLabel: String
    var status: UserItemStatus
        get() {
            // A label with no matching constant makes valueOf throw.
            return UserItemStatus.valueOf(statusLabel)
        }
        set(value) {
            statusLabel = value.value
        }

    @Throws(JSONException::class)
    fun toJson(): Any?
}
