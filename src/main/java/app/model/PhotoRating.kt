package app.model

import io.realm.RealmObject
import net.daldetra.apcore.models.UserItemStatus
import org.json.JSONException
import org.json.JSONObject

open class PhotoRating : RealmObject(), StatusHolder
{
    open var itemId: Int = 0
    var score: Int = 0
    override var statusLabel: String = UserItemStatus.New.value

    @Throws(JSONException::class)
    override fun toJson(): Any
    {
        // A New rating serialises as {"id", "score"}. Any other status sends only the bare itemId.
        return if (this.status == UserItemStatus.New)
        {
            JSONObject().apply {
                this.put("id", this@PhotoRating.itemId)
                this.put("score", this@PhotoRating.score)
            }
        }
        else
        {
            this.itemId
        }
    }
}
