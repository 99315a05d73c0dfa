/*
 * Realm-persisted object that holds a single string value, empty by default.
 */
package app.model

import io.realm.RealmObject

public open class Badge() : RealmObject() {
    public open var value: String = ""

}
