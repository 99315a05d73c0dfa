/*
 * Realm-persisted object that holds a single string label, empty by default.
 */
package app.model

import io.realm.RealmObject

public open class Tag() : RealmObject() {

    public open var label: String = ""

}
