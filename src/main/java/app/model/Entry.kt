/*
 * Realm-persisted log record tied to a Ride, with optional miles, duration and notes, a creation
 * time and a random identifier. Its status is kept as a string behind StatusHolder's statusLabel,
 * and toJson builds the JSONObject that carries the ride's id.
 */
package app.model

import io.realm.RealmObject
import java.util.Date
import java.util.UUID
import net.daldetra.apcore.models.UserItemStatus
import org.json.JSONObject

public open class Entry() : RealmObject(), StatusHolder {

    public open var trail: Ride? = null
    public open var createdAt: Date = Date()
    public open var miles: String? = null
    public open var duration: String? = null
    public open var notes: String? = null

    /**
     * Each new instance draws a fresh random UUID when it is constructed.
     */
    public open var uuid: String = UUID.randomUUID().toString()
    /**
     * Starts as UserItemStatus.New's value, and statusLabel reads and writes this field directly.
     */
    private var rawStatus: String = UserItemStatus.New.value

    override var statusLabel: String
        get() = rawStatus
        set(value) { rawStatus = value }

    /**
     * Throws a NullPointerException when trail is null. Null optional fields are omitted, not sent
     * as JSON null.
     */
    override fun toJson() : JSONObject {
        val obj = JSONObject()
        obj.put("id", trail!!.id)

        if (notes != null) {
            obj.put("notes", notes!!)
        }

        if (miles != null) {
            obj.put("miles", miles!!)
        }

        if (duration != null) {
            obj.put("duration", duration!!)
        }

        // Integer division turns milliseconds into whole epoch seconds, so 1999 ms becomes 1.
        obj.put("date", createdAt.time / 1000)
        return obj
    }
}
