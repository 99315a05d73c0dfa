/*
 * Realm-stored rating of a photo, holding a score and a status string that starts as New. toJson
 * returns either a JSON object or the bare id, depending on that status.
 */
package app.model

import io.realm.RealmObject
import net.daldetra.apcore.models.UserItemStatus
import org.json.JSONException
import org.json.JSONObject

open class PhotoRating : RealmObject(), StatusHolder
{
    open var photoId: Int = 0
    var score: Int = 0
    private var rawStatus: String = UserItemStatus.New.value

    // Passes rawStatus straight through to StatusHolder and stores any string without checking it.
    override var statusLabel: String
        get() = rawStatus
        set(value) { rawStatus = value }

    @Throws(JSONException::class)
    override fun toJson(): Any
    {
        // A New rating serialises as {"id", "score"}. Any other status sends only the bare photoId.
        return if (this.status == UserItemStatus.New)
        {
            JSONObject().apply {
                this.put("id", this@PhotoRating.photoId)
                this.put("score", this@PhotoRating.score)
            }
        }
        else
        {
            this.photoId
        }
    }
}
