/*
 * Fetches gems, trails, trail conditions, packages and search results from the backend and turns
 * the JSON bodies into model objects. Each fetch builds a parameter map, calls the inherited
 * callSync and passes the Response to a parse step. That step reads the body once, walks a JSON
 * array or object and hands each element to PackageJsonParser. Parse failures are wrapped through
 * createApiError together with the raw body, except in search, which logs and rethrows the
 * original exception.
 */
package net.daldetra.apcore

import app.model.Activity2
import app.model.Gem
import app.model.PackageRecord
import app.model.SearchResults
import app.model.TrailConditionReport
import java.io.IOException
import java.util.Locale
import logging.Logger
import net.daldetra.apcore.sync.packagesync.PackageJsonParser
import net.daldetra.aputils.Sport
import net.daldetra.aputils.api.ApiError
import net.daldetra.aputils.api.ApiMethod
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ApiClient(sport: Sport, appVersion: String, osVersion: String, deviceId: String, debugMode: Boolean) :
    net.daldetra.aputils.api.ApiClient(sport, appVersion, osVersion, deviceId, debugMode) {

    @Throws(ApiError::class)
    fun fetchGems(ids: List<Int>): List<Gem> {
        // ids are joined with joinToString's default ", " separator, so [3, 7] is sent as "3, 7"
        // and an empty list as an empty string.
        val params: Map<String?, Any?> = mapOf("ids" to ids.joinToString())
        val response: Response = callSync("getGems", ApiMethod.Get, params)
        return parseGems(response)
    }

    @Throws(ApiError::class)
    fun fetchPackages(): List<PackageRecord> {
        val response: Response = try {
            callSync("getPackageList")
        } catch (e: IOException) {
            // Turns a transport failure into ApiError, so callers of this method handle a single
            // exception type.
            throw ApiError(e)
        }
        return parsePackages(response)
    }

    fun fetchConditions(ids: List<Int>): List<TrailConditionReport> {
        val params: Map<String?, Any?> = mapOf("ids" to ids.joinToString())
        val response: Response = callSync("getConditions", ApiMethod.Get, params)
        // The body can be read only once, so the string is kept for both parsing and the error
        // message.
        val json: String? = response.body?.string()
        val list = ArrayList<TrailConditionReport>()
        try {
            // odd json, hence the nested arrays
            val jsonArray = JSONArray(json)
            // The code descends only into array entries and parses only the object items inside
            // them, so [[{a},{b}],[{c}],5] yields three reports.
            for (i in 0 until jsonArray.length()) {
                val entry: Any = jsonArray.get(i)
                if (entry is JSONArray) {
                    for (j in 0 until entry.length()) {
                        val o: Any = entry.get(j)
                        if (o is JSONObject) {
                            list.add(PackageJsonParser.parseTrailCondition(o))
                        }
                    }
                }
            }
            return list
        } catch (e: Exception) {
            throw createApiError(json, e)
        }
    }

    @Throws(ApiError::class)
    fun fetchTrails(ids: List<Int>): List<Activity2> {
        val params: Map<String?, Any?> = mapOf("ids" to ids.joinToString())
        val response: Response = callSync("getTrails", ApiMethod.Get, params)
        return parseTrails(response)
    }

    @Throws(ApiError::class)
    fun parseGems(response: Response): List<Gem> {
        val json: String? = response.body?.string()

        val list = ArrayList<Gem>()
        try {
            val trailsJson = JSONArray(json)
            for (i in 0 until trailsJson.length()) {
                val o: Any? = trailsJson.get(i)
                // Entries that are not JSON objects are skipped instead of failing the whole list.
                if (o is JSONObject) {
                    list.add(PackageJsonParser.parseGem(o))
                }
            }
            return list
        } catch (e: Exception) {
            throw createApiError(json, e)
        }
    }


    @Throws(ApiError::class)
    fun parseTrails(response: Response): List<Activity2> {
        val json: String? = response.body?.string()

        val list = ArrayList<Activity2>()
        try {
            val trailsJson = JSONArray(json)
            for (i in 0 until trailsJson.length()) {
                val o: Any? = trailsJson.get(i)
                if (o is JSONObject) {
                    list.add(PackageJsonParser.parseTrail(o))
                }
            }
            return list
        } catch (e: Exception) {
            throw createApiError(json, e)
        }
    }

    @Throws(ApiError::class)
    fun parsePackages(response: Response): List<PackageRecord> {
        // A non-2xx status such as 503 fails with its code before the body is read.
        if (!response.isSuccessful) {
            throw ApiError("Unexpected response: " + response.code)
        }
        val list = ArrayList<PackageRecord>()
        val json: String? = response.body?.string()

        try {
            val packages = JSONArray(json)
            for (i in 0 until packages.length()) {
                val obj =
                    packages.getJSONObject(i)
                list.add(PackageJsonParser.parseNationalPark(obj))
            }
            return list
        } catch (e: Exception) {
            throw createApiError(json, e)
        }
    }


    @Throws(JSONException::class)
    fun search(searchString: String): SearchResults {
        val results = SearchResults()
        val params: Map<String?, Any?> = mapOf("q" to searchString, "apiVersion" to "3")
        val response: Response = callSync("search", ApiMethod.Get, params)
        val json: String? = response.body?.string()
        try {
            val root = JSONObject(json)
            // Each key of the root object names a result group, and the key decides how its array
            // is parsed.
            val resultTypes: Iterator<*> = root.keys()
            while (resultTypes.hasNext()) {
                val type = resultTypes.next() as String
                val loweredKey = type.lowercase(Locale.getDefault())
                // Any key containing "area" in any case, such as "Areas" or "parkArea", goes to
                // items as area entries, and a key equal to "cities" ignoring case is parsed as
                // cities.
                if (loweredKey.contains("area")) {
                    val areas = root.getJSONArray(type)
                    for (i in 0 until areas.length()) {
                        val search: JSONObject = areas.getJSONObject(i)
                        results.items.add(PackageJsonParser.parseAreaSearchItem(search, false))
                    }
                } else if (loweredKey == "cities") {
                    val cities = root.getJSONArray(type)
                    for (i in 0 until cities.length()) {
                        val search: JSONObject = cities.getJSONObject(i)
                        results.items.add(PackageJsonParser.parseCitySearchItem(search, false))
                    }
                } else {
                    // Every other key is treated as a list of routes. Each route needs a "type"
                    // field, and "gem" routes use a different parser from all other types.
                    val items = root.getJSONArray(type)
                    for (i in 0 until items.length()) {
                        val trail: JSONObject = items.getJSONObject(i)
                        val trailType = trail.getString("type").lowercase(Locale.getDefault())
                        if ("gem" == trailType) {
                            results.routes.add(PackageJsonParser.parseSearchResult(trail, false))
                        } else {
                            results.routes.add(PackageJsonParser.parseTrailSearchResult(trail, false))
                        }
                    }
                    // query is overwritten for each route group, so when there are several such
                    // keys it holds the last one iterated.
                    results.query = type
                }
            }
            return results
        } catch (e: Exception) {
            // The original exception is rethrown unchanged rather than wrapped in ApiError.
            Logger.warn(e, "Error from search api")
            throw e
        }
    }
}
