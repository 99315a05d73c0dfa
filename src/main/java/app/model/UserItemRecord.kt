/*
 * Records a user action on a Gem with optional notes and a creation time, serialized as an object
 * of id, notes and date.
 */
package app.model

import io.realm.RealmObject

import net.daldetra.apcore.models.UserItemStatus

import org.json.JSONObject

import java.util.Date
import java.util.UUID

open class UserItemRecord : RealmObject, UserItemStatusOwner {

    private var uuid: String

    private var _status: String

    override var statusName: String
        get() = _status
        set(value) {
            _status = value
        }

    var entity: Gem? = null

    var notes: String? = null
    var date: Date

    constructor() : super() {
        date = Date()
        uuid = UUID.randomUUID().toString()
        _status = UserItemStatus.New.value
    }

    override fun toJson(): JSONObject {
        val result = JSONObject()
        // Throws when entity is null.
        result.put("id", entity!!.id)
        if (notes != null)
            result.put("notes", notes!!)
        // The date is sent in whole seconds, so 1,500,999 ms becomes 1500.
        result.put("date", date.time / 1000)
        return result
    }
}
