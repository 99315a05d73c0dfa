/*
 * Registers the trail condition report item type with the sync machinery but imports nothing from
 * the response: every item parses to null and processResponse does no work.
 */
package app.sync.tasks

import app.download.TaskListener
import app.model.UserItemStatusOwner
import io.realm.Realm
import java.util.concurrent.CountDownLatch
import net.daldetra.apcore.sync.usersync.UserItem
import org.json.JSONArray

class TrailConditionReportTask(doneSignal: CountDownLatch, listener: TaskListener) : SyncTask(UserItem.TrailConditionReport, doneSignal, listener) {

    override fun parseItem(realm: Realm, json: Any): UserItemStatusOwner? {
        return null
    }

    override fun processResponse(realm: Realm, response: JSONArray) {

    }
}
