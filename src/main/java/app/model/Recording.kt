/*
 * Realm-persisted recording with a status string starting at Active, optional title, date,
 * distance and an ordered list of Reading entries.
 */
package app.model

import io.realm.RealmList
import io.realm.RealmObject
import net.daldetra.apcore.models.RecordingStatus
import java.util.Date

open class Recording : RealmObject() {
    open var status: String = RecordingStatus.Active.value
    open var title: String? = null
    open var date: Date = Date()
    open var distance: Float = 0f
    open var entries: RealmList<Reading> = RealmList()
}
