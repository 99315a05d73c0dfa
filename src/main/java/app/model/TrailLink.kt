package app.model

import io.realm.RealmObject
import net.daldetra.apcore.models.UserItemStatus

/**
 * Holds a ride together with its sync status
 */
open class TrailLink : RealmObject(), StatusHolder {
    var trail: Ride? = null

    // Default the status to "New"
    private var rawStatus: String = UserItemStatus.New.value

    override var statusLabel: String
        get() = rawStatus
        set(value) { rawStatus = value }

    /**
     * The post just sends the trail id
     */
    override fun toJson(): Int {
        // Throws if trail is null, so trail must be set before the link is posted.
        return trail!!.id
    }
}
