package app.sync.useritems

import app.model.LogEntry
import io.realm.Realm
import io.realm.RealmObject
import java.util.concurrent.CountDownLatch
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.AppConfig
import net.daldetra.apcore.models.UserItemStatus
import net.daldetra.apcore.openDataRealm
import net.daldetra.apcore.sync.usersync.GPSTrackSyncTask
import net.daldetra.aputils.api.ApiMethod
import org.json.JSONArray
import org.json.JSONObject
import app.download.TaskListener
import app.download.TaskResult
import logging.Logger

class GpsTrackUploadTask(private val itemId: String, doneSignal: CountDownLatch, listener: TaskListener): GPSTrackSyncTask(doneSignal, listener) {
    override fun call(): TaskResult {
        val realm = AppCore.openDataRealm()
        val result = TaskResult(this)

        try {
            uploadTrack(realm, result)
        } finally {
            // uploadTrack records every Exception in result instead of throwing, so this check is
            // what marks a failed track as SyncError, while the realm is still open.
            if (result.error != null) {
                markSyncError(realm)
            }
            realm.close()
        }

        doneSignal.countDown()
        listener.onTaskComplete(this, result.error)

        return result
    }

    private fun uploadTrack(realm: Realm, result: TaskResult) {
        try {
            val track = realm.where(LogEntry::class.java).equalTo("uuid", itemId).findFirst()
                    ?: throw Exception("Couldn't find track with id " + itemId)

            val apiClient = AppCore.appInfo

            val params = mutableMapOf<String,String>()
            val obj = track.toJson() as JSONObject
            for (key in obj.keys()) {
                // getString coerces non-string values, so {"id": 5} becomes the form field id=5.
                params[key] = obj.getString(key)
            }

            val response = apiClient!!.callSync(itemType.syncMethod, ApiMethod.Post, params,
                    AppConfig.user).body

            val json = response?.string()

            try {
                val array = JSONArray(json)
                var added = false
                for (i in 0 until array.length()) {
                    val obj = array.get(i)
                    if (obj is JSONObject) {
                        if (obj.optBoolean("added")) {
                            val item = parseItem(realm, obj) as RealmObject
                            realm.beginTransaction()
                            realm.insert(item)
                            // Delete the pending item
                            track.deleteFromRealm()
                            realm.commitTransaction()
                            added = true
                            // Only the first entry flagged as added is stored; any later entries
                            // in the response are ignored.
                            break
                        }
                    }
                }
                if (!added) {
                    throw Exception("Didn't find track that was uploaded in response")
                }
            } catch (e: Exception) {
                throw apiClient.createApiError(json, e)
            }
        } catch (e: Exception) {
            error = e
            result.error = e
            // An open transaction is cancelled here so markSyncError can begin its own on the same
            // realm.
            if (realm.isInTransaction) {
                realm.cancelTransaction()
            }
            Logger.e(e, "Error uploading track " + itemId)
        }
    }

    private fun markSyncError(realm: Realm) {
        try {
            realm.beginTransaction()
            // The track may already be gone, in which case nothing changes; failures here are only
            // logged.
            val entry = realm.where(LogEntry::class.java).equalTo("uuid", itemId).findFirst()
            entry?.let {
                it.status = UserItemStatus.SyncError
            }
            realm.commitTransaction()
        } catch (e: Exception) {
            Logger.e(e, "Error setting track status")
        }
    }
}
