/*
 * Pairs an itemId with a score. toJson returns an object with id and score while the status is
 * New, and otherwise returns just the itemId.
 */
package app.model

import io.realm.RealmObject

import net.daldetra.apcore.models.UserItemStatus

import org.json.JSONObject

open class ScoredUserItem : RealmObject(), UserItemStatusOwner {

    override var statusName: String = UserItemStatus.New.value

    var itemId: Int = 0

    var score: Int = 0

    override fun toJson(): Any {
        if (getStatus() == UserItemStatus.New) {
            val result = JSONObject()
            result.put("id", itemId)
            result.put("score", score)
            return result
        }
        else
            return itemId
    }
}
