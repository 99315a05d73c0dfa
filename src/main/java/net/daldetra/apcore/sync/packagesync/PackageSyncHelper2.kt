/*
 * Two helpers for package sync: one builds a Realm query that matches any of several photo ids
 * through chained or-conditions, and the other turns a text line into a JSONObject.
 */
package net.daldetra.apcore.sync.packagesync

import decoding.PayloadDecoder
import io.realm.Realm
import io.realm.RealmResults
import app.model.Photo
import org.json.JSONException
import org.json.JSONObject

object PackageSyncHelper2 {
    fun queryPhotosByIds(realm:Realm, ids: Array<Int>): RealmResults<Photo>? {
        if (ids.isNotEmpty()) {
            // The first id starts the query and each later id is added with or(); an empty array
            // returns null instead of an empty result.
            var query = realm.where(Photo::class.java).equalTo("id", ids[0])
            for (i  in 1 until ids.size) {
                query = query.or().equalTo("id", ids[i])
            }
            return query.findAll()
        }
        return null
    }

    @Throws(CloneNotSupportedException::class, JSONException::class)
    fun parseJsonLine(line: String, encoded: Boolean): JSONObject {
        val jsonString: String
        if (encoded) {
            val encodedContent = line.substring(line.indexOf("XOR-"))
            jsonString = PayloadDecoder.decode(encodedContent)
        } else {
            val jsonStartIndex = line.indexOf("{")
            jsonString = line.substring(jsonStartIndex)
        }
        return JSONObject(jsonString)
    }
}
