package net.daldetra.apcore.sync.packagesync

import app.model.Photo
import io.realm.Realm
import io.realm.RealmResults
import decoding.PayloadDecoder
import org.json.JSONObject

object PackageSyncUtils {

    /**
     * Query photos that have one of the ides in [ids]
     *
     * @param realm Realm to use for the query
     * @param ids Array of photo ids
     * @return RealmResults matching the query
     */
    fun queryPhotos(realm: Realm, ids: Array<Int>) : RealmResults<Photo>? {
        // Returns null for no ids, since the or() chain needs a first equalTo to start from.
        if (ids.isNotEmpty()) {
            var query = realm.where(Photo::class.java).equalTo("id", ids[0])
            // Builds id == ids[0] OR id == ids[1] ...; the range is empty for a single id.
            for (i in 1..(ids.size - 1)) {
                query = query.or().equalTo("id", ids[i])
            }
            return query.findAll()
        } else {
            return null
        }
    }

    /**
     * The payload starts at the "XOR-" marker or the first "{". If the marker is absent, indexOf
     * gives -1 and substring throws.
     */
    fun parseLine(line: String, xor: Boolean): JSONObject {
        val jString = if (xor) {
            val encoded = line.substring(line.indexOf("XOR-"))
            PayloadDecoder.decode(encoded)
        } else {
            line.substring(line.indexOf("{"))
        }
        return JSONObject(jString)
    }

    /**
     * The JSON text of a package file line: the payload from its "XOR-" marker, decoded, or
     * otherwise from its first "{".
     */
    fun normalizeLine(line: String): String {
        return if (line.contains("XOR-")) {
            PayloadDecoder.decode(line.substring(line.indexOf("XOR-")))
        } else {
            line.substring(line.indexOf("{"))
        }
    }
}
