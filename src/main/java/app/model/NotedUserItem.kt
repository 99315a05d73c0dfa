/*
 * Keeps a status string for a linked Gem and serializes to that Gem's id alone.
 */
package app.model

import io.realm.RealmObject

import net.daldetra.apcore.models.UserItemStatus

open class NotedUserItem : RealmObject(), UserItemStatusOwner {

    override var statusName: String
        get() {
            return notes
        }
        set(value) {
            notes = value
        }

    var entity: Gem? = null
    /**
     * Backs statusName, so the field named notes actually holds the status.
     */
    private var notes: String = UserItemStatus.New.value

    override fun toJson(): Int {
        return entity!!.id
    }
}
