package app.model

import io.realm.RealmObject
import io.realm.annotations.Ignore
import java.util.Date
import net.daldetra.apcore.models.TrailConditionStatus

/**
 * A single trail condition entry.
 */
open class TrailCondition : RealmObject() {
    var date: Date = Date()

    /**
     * Key of the [TrailConditionStatus]
     */
    var statusName: String = TrailConditionStatus.Unknown.value

    var comment: String = ""

    /**
     * The score of the report. Not stored by realm.
     */
    @Ignore
    var score = 0

    /**
     * The getter passes statusName to valueOf, so a stored value that matches no constant name
     * makes it throw.
     */
    var conditionStatus: TrailConditionStatus
        get() = TrailConditionStatus.valueOf(statusName)
        set(status) {
            statusName = status.value
        }
}
