/*
 * Records one dated log for a Gem, with optional notes, a random UUID and a string-stored status
 * that starts at New; toJson builds the JSON object sent for it.
 */
package app.model

import io.realm.RealmObject
import net.daldetra.apcore.models.UserItemStatus
import org.json.JSONException
import org.json.JSONObject
import java.util.Date
import java.util.UUID

open class GemLog : StatusHolder, RealmObject() {
    var gem: Gem? = null
    var date = Date()
    var notes: String? = null
    var uuid: String = UUID.randomUUID().toString()
    private var rawStatus: String = UserItemStatus.New.value

    override var statusLabel: String
        get() = rawStatus
        set(value) { rawStatus = value }

    @Throws(JSONException::class)
    override fun toJson(): JSONObject {
        val json = JSONObject()
        json.put("id", gem!!.id)
        // The notes key is left out entirely when notes is null, rather than being sent as JSON
        // null.
        if (notes != null) {
            json.put("notes", notes!!)
        }
        // Date is sent in seconds.
        json.put("date", date.time / 1000)

        return json
    }
}
