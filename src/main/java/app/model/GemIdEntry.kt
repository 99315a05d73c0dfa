/*
 * Pairs a Gem with a status stored as a string, New by default; toJson returns only the gem's id,
 * so gem must be non-null.
 */
package app.model

import io.realm.RealmObject
import net.daldetra.apcore.models.UserItemStatus

open class GemIdEntry : StatusHolder, RealmObject() {
    var gem: Gem? = null
    private var rawStatus: String = UserItemStatus.New.value

    override var statusLabel: String
        get() = rawStatus
        set(value) { rawStatus = value }

    override fun toJson(): Int {
        return gem!!.id
    }
}
