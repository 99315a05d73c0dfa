/*
 * Registers a sync task for trail condition reports that does nothing with the server's reply:
 * parseItem returns null for every entry and storeResponse ignores the array.
 */
package app.sync.useritems

import app.model.StatusHolder
import io.realm.Realm
import java.util.concurrent.CountDownLatch
import net.daldetra.apcore.sync.usersync.UserItem
import org.json.JSONArray
import app.download.TaskListener

class TrailConditionReportSyncTask(doneSignal: CountDownLatch, listener: TaskListener) :
    ItemSyncTask(UserItem.TrailConditionReport, doneSignal, listener) {
    override fun parseItem(realm: Realm, json: Any): StatusHolder? {
        // This sync is a no-op
        return null
    }

    override fun storeResponse(realm: Realm, response: JSONArray) {
        // No-op
    }
}
