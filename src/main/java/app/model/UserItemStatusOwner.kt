/*
 * Maps the stored status string to UserItemStatus and back, and every implementer also supplies
 * its own JSON form.
 */
package app.model

import net.daldetra.apcore.models.UserItemStatus

interface UserItemStatusOwner {

    var statusName: String

    fun getStatus(): UserItemStatus {
        return UserItemStatus.valueOf(statusName)
    }

    fun setStatus(value: UserItemStatus) {
        statusName = value.value
    }

    fun toJson(): Any
}
