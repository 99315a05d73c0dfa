/*
 * Extends the base ApiClient with calls for gems, packages, trail conditions, trails and search.
 * Each call sends one synchronous request through callSync and turns the JSON body into model
 * objects with PackageJsonParser. The fetch methods that take ids join them into one "ids" query
 * value. Most parse failures are wrapped by createApiError together with the raw body. search
 * instead logs the exception and rethrows it unchanged. fetchGems and fetchTrails hand their
 * response to the public parse methods, which can also be called on a Response obtained elsewhere.
 */
package net.daldetra.apcore

import logging.Logger
import app.model.Gem
import app.model.Package
import app.model.Ride
import app.model.TrailCondition
import app.model.SearchResults
import net.daldetra.apcore.sync.packagesync.PackageJsonParser
import net.daldetra.aputils.Sport
import net.daldetra.aputils.api.ApiClient
import net.daldetra.aputils.api.ApiError
import net.daldetra.aputils.api.ApiMethod
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

class ApCoreApiClient(sport: Sport, appVersion: String, osVersion: String, deviceId: String, debugMode: Boolean) : ApiClient(sport, appVersion, osVersion, deviceId, debugMode) {

    // region Gems & location stuff
    @Throws(IOException::class, ApiError::class)
    fun fetchGems(ids: List<Int>): List<Gem> {
        // joinToString uses its default separator of a comma and a space, so listOf(4, 7) is sent
        // as "4, 7" and an empty list sends an empty string.
        val params = mapOf("ids" to ids.joinToString())
        return parseGems(callSync("getGems", ApiMethod.Get, params))
    }

    @Throws(ApiError::class)
    fun fetchPackages(): List<Package> {
        // Only an IOException from the request is converted here, so a caller of this method has
        // just ApiError to catch; status and JSON checks happen in parsePackages.
        val response = try {
            callSync("getPackageList")
        } catch (ex: IOException) {
            // other errors will be thrown automatically
            throw ApiError(ex)
        }
        return parsePackages(response)
    }

    fun fetchConditions(ids: List<Int>): List<TrailCondition> {
        // the ids are sent as one comma-separated value
        val params = mapOf("ids" to ids.joinToString())
        // string() reads the whole body once, so the raw text kept in json is what gets attached
        // to the error if parsing fails.
        val response = callSync("getConditions", ApiMethod.Get, params).body
        val json = response?.string()
        val conditions = ArrayList<TrailCondition>()
        try {
            // Only elements that are themselves arrays are walked, and inside them only JSONObject
            // entries are parsed, so [[{a},{b}],{c}] yields two conditions and the top-level {c}
            // is skipped.
            val rows = JSONArray(json)
            for (i in 0 until rows.length()) {
                val row = rows.get(i)
                if (row is JSONArray) {
                    // conditions are nested one level deeper
                    for (j in 0 until row.length()) {
                        val c = row.get(j)
                        if (c is JSONObject)
                            conditions.add(PackageJsonParser.parseTrailCondition(c))
                    }
                }
            }
        } catch (ex: Exception) {
            // Any exception, including one thrown by the parser for a single row, discards the
            // conditions already collected.
            throw createApiError(json, ex)
        }
        return conditions
    }

    @Throws(IOException::class, ApiError::class)
    fun fetchTrails(ids: List<Int>): List<Ride> {
        val params = mapOf("ids" to ids.joinToString())
        return parseTrails(callSync("getTrails", ApiMethod.Get, params))
    }


    @Throws(ApiError::class)
    fun parseGems(response: Response): List<Gem> {
        // Reading the body consumes it, so the same Response cannot be parsed a second time.
        val json = response.body?.string()
        val gems = ArrayList<Gem>()
        try {
            val rows = JSONArray(json)
            for (i in 0 until rows.length()) {
                val c = rows.get(i)
                // Rows that are not JSON objects are skipped silently; each object is read as a
                // submitted place.
                if (c is JSONObject)
                    gems.add(PackageJsonParser.parseSubmittedPlace(c))
            }
        } catch (ex: Exception) {
            throw createApiError(json, ex)
        }
        return gems
    }

    @Throws(ApiError::class)
    fun parseTrails(response: Response): List<Ride> {
        val json = response.body?.string()
        val rides = ArrayList<Ride>()
        try {
            val rows = JSONArray(json)
            for (i in 0 until rows.length()) {
                val c = rows.get(i)
                if (c is JSONObject)
                    // Same flat-array reading as parseGems, with each object read as a trail.
                    rides.add(PackageJsonParser.parseTrail(c))
            }
        } catch (ex: Exception) {
            throw createApiError(json, ex)
        }
        return rides
    }
    // region Parse Code

    /** Throws ApiError on failure */
    @Throws(ApiError::class)
    fun parsePackages(response: Response): List<Package> {
        // Unlike the other parse methods, a non-success HTTP status is rejected before the body is
        // read, and the status message goes into the error.
        if (!response.isSuccessful)
            throw ApiError("Unexpected response: ${response.message}")

        val packages = ArrayList<Package>()
        val responseBody = response.body
        val json = responseBody?.string()
        try {
            val rows = JSONArray(json)
            for (i in 0 until rows.length()) {
                // getJSONObject throws on a non-object element, so one bad row fails the whole
                // list rather than being skipped as in parseGems.
                val c = rows.getJSONObject(i)
                packages.add(PackageJsonParser.parseRegion(c))
            }
        } catch (ex: Exception) {
            throw createApiError(json, ex)
        }
        return packages
    }

    @Throws(IOException::class, JSONException::class)
    fun search(searchString: String): SearchResults {
        val tp = SearchResults()
        // The API version sent with every search is fixed at "3".
        val params = mapOf("q" to searchString, "apiVersion" to "3")
        val results = callSync("search", ApiMethod.Get, params).body
        val jsonString = results?.string()
        try {
            val j = JSONObject(jsonString)
            // The response is a JSON object whose keys choose the parser: any key starting with
            // "area" in any letter case, or the key "cities", fills areas, and every other key is
            // read as a list of trail-like results.
            for (key in j.keys()) {
                if (key.lowercase().startsWith("area")) {
                    val rows = j.getJSONArray(key)
                    for (i in 0 until rows.length()) {
                        val r = rows.getJSONObject(i)
                        tp.areas.add(PackageJsonParser.parseAreaItem(r, false))
                    }
                } else if (key.lowercase() == "cities") {
                    val rows = j.getJSONArray(key)
                    for (i in 0 until rows.length()) {
                        val r = rows.getJSONObject(i)
                        tp.areas.add(PackageJsonParser.parseCityItem(r, false))
                    }
                } else {
                    val rows = j.getJSONArray(key)
                    for (i in 0 until rows.length()) {
                        val r = rows.getJSONObject(i)
                        // getString throws if a row has no "type" field, which aborts the whole
                        // search; any type other than "gem" is parsed as a trail.
                        val type = r.getString("type").lowercase()
                        if ("gem" == type) {
                            tp.trails.add(PackageJsonParser.parseSearchItem(r, false))
                        } else {
                            // trail
                            tp.trails.add(PackageJsonParser.parseSearchTrail(r, false))
                        }
                    }
                    // With several such keys, resultType holds whichever of them was visited last.
                    tp.resultType = key
                }
            }
        } catch (ex: Exception) {
            // The original exception is rethrown after logging, so callers get a JSONException or
            // an IOException, not an ApiError.
            Logger.error(ex, "Error from search api")
            throw ex
        }
        return tp
    } // endregion

}
