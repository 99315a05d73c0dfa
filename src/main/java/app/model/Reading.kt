/*
 * Realm-persisted float measurement with its record time, optional sync and edit times, and a list
 * of Stats samples.
 */
package app.model

import io.realm.RealmList
import io.realm.RealmObject
import java.util.Date

public open class Reading() : RealmObject() {

    public open var value: Float = 0.0f
    public open var recordedAt: Date = Date()
    public open var syncedAt: Date? = null
    public open var editedAt: Date? = null
    public open var samples: RealmList<Stats> = RealmList()

}
