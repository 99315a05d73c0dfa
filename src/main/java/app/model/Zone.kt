package app.model

import entity.NamedEntity
import io.realm.RealmObject
import io.realm.annotations.Index
import io.realm.annotations.PrimaryKey

open class Zone : RealmObject(), NamedEntity {
    /**
     * The id is both the primary key and indexed for lookups.
     */
    @Index
    @PrimaryKey
    var id: Int = 0
    override var name: String = ""
    /**
     * Nullable despite the empty-string default.
     */
    override var code: String? = ""
}
