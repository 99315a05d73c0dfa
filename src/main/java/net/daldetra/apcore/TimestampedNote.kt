package net.daldetra.apcore

import io.realm.RealmObject
import java.util.Date

/**
 * A base class for model objects that contain date and a
 * text field (description)
 */
open class TimestampedNote : RealmObject() {
    /**
     * New notes default to the creation time and an empty description.
     */
    private var createdAt: Date? = Date()
    private var description: String? = ""
}
