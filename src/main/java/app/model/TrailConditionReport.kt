/*
 * Realm record of one trail condition report: a date, notes, and a status stored as a string that
 * statusEnumValue exposes as a TrailConditionStatus.
 */
package app.model

import io.realm.RealmObject
import io.realm.annotations.Ignore
import net.daldetra.apcore.models.TrailConditionStatus
import java.util.Date

/**
 * Trail condition report
 */
open class TrailConditionReport : RealmObject() {

    var dateValue: Date = Date()

    var statusName: String = TrailConditionStatus.Unknown.value

    var notesValue: String = ""

    /**
     * The getter calls valueOf on the stored string, so a name matching no constant throws rather
     * than falling back.
     */
    var statusEnumValue: TrailConditionStatus
        get() = TrailConditionStatus.valueOf(statusName)
        set(status) {
            statusName = status.value
        }

    // Not persisted
    @Ignore
    var severityValue: Int = 0
}
