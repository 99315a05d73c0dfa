/*
 * Realm-persisted user item exposed as a GeoPoint and a Photo: count and rank serve as x and y,
 * order as id, name as title, and description and notes as the two paths, while owner is always
 * null. Its status is stored as a string, New by default, and it decides what toJson returns.
 */
package app.model

import app.packages.NamedItem
import geo.GeoPoint
import io.realm.RealmObject
import net.daldetra.apcore.models.UserItemStatus
import java.util.Date
import java.util.UUID

open class UserItem2 : RealmObject(), GeoPoint, app.packages.Photo, StatusHolder {
    var createdAt = Date()

    var name: String? = ""
    var notes: String = ""
    override var description: String = ""
    var count: Int = 0
    var rank: Int = 0

    var order: Int = 0

    private var token: String = UUID.randomUUID().toString()
    private var rawStatus = UserItemStatus.New.value
    var details: String? = null

    override var statusLabel: String
        get() = rawStatus
        set(value) {
            rawStatus = value
        }

    override val x: Int
        get() = count

    override val y: Int
        get() = rank

    // New items are sent by title, known ones by id.
    override fun toJson(): Any {
        // A New item returns its name, and throws on title!! if name is null; any other status
        // returns order through id.
        return if(status == UserItemStatus.New) {
            title!!
        } else {
            id
        }
    }

    override val id: Int get() {
        return order
    }

    override val title: String? get() {
        return name
    }

    override val owner: NamedItem? get() = null

    override val primaryPath: String get() {
        return description
    }

    override val secondaryPath: String get() {
        return notes
    }
}
