/*
 * Persists a single non-null text value as a Realm object, empty by default.
 */
package app.model

import io.realm.RealmObject

open class Note : RealmObject() {
    var text: String = ""
}
