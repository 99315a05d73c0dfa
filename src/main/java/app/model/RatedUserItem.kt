/*
 * Holds an item with a score whose JSON form depends on status: while New it sends an object with
 * id and score, and any other status sends only the id.
 */
package app.model

import io.realm.RealmObject

import net.daldetra.apcore.models.UserItemStatus

import org.json.JSONObject

open class RatedUserItem : RealmObject(), UserItemStatusOwner {

    var id: Int = 0

    var score: Int = 0

    override var statusName: String = UserItemStatus.New.value

    override fun toJson(): Any {
        if (getStatus() == UserItemStatus.New) {
            val result = JSONObject()
            result.put("id", id)
            result.put("score", score)
            return result
        }
        else
            return id
    }
}
