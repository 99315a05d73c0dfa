/*
 * Realm record of a user's status for one trail, serialised as that trail's id, so trail must be
 * set before toJson.
 */
package app.model

import io.realm.RealmObject
import net.daldetra.apcore.models.UserItemStatus

open class TrailProgress : RealmObject(), UserItemStatusOwner {
    var trail: Ride? = null

    override var statusName: String = UserItemStatus.New.value

    override fun toJson(): Int = trail!!.id
}
