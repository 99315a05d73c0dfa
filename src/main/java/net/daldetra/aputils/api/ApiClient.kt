/*
 * Builds every server request through callSync, which merges the caller's params, optional user
 * credentials and fixed device fields into one ordered string map, then sends it as a query or a
 * form. The login-style methods send a POST and pass the response to parseUser, which turns any
 * non-2xx status or unreadable body into an ApiError through createApiError; fetchSearchSynonyms
 * runs the same check itself. The server address is resolved on each call from the companion's
 * serverUrl, so changing it affects every existing client.
 */
package net.daldetra.aputils.api

import java.io.IOException
import java.util.concurrent.TimeUnit
import net.daldetra.aputils.Sport
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject
import webapi.ErrorResponse

/**
 * Base client of the server's API. Each action is sent to "<server>/api/<action>": a GET carries
 * the params in the query, a POST as a form. The app's version, OS version and device id go with
 * every call, and a call for a user adds the user's id and email. callSync returns the response
 * whatever its status; the callers read it. A failed call answers an ErrorResponse body
 * ({"message", "userMessage"}), which createApiError turns into an ApiError.
 */
open class ApiClient(
    val sport: Sport,
    val appVersion: String,
    val osVersion: String,
    val deviceId: String,
    val debugMode: Boolean
) {
    /**
     * Built per instance: 30-second connect and 60-second read timeouts apply to every call this
     * client makes.
     */
    val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .build()

    /**
     * The server address: serverUrl when it is set, otherwise the sport's site.
     */
    val baseUrl: String
        get() = serverUrl ?: sport.baseUrl

    /**
     * Throws IOException only when no response arrives; an error status comes back as a normal
     * Response, which the caller must read or close.
     */
    @Throws(IOException::class)
    fun callSync(
        action: String,
        method: ApiMethod = ApiMethod.Get,
        params: Map<out String?, Any?> = emptyMap<String, String>(),
        credentials: OnxUser? = null
    ): Response {
        val values = LinkedHashMap<String, String>()
        for ((key, value) in params) {
            // Null keys and null values are dropped, and values become strings: mapOf("id" to 5,
            // "x" to null) yields just id=5.
            if (key != null && value != null) {
                values[key] = value.toString()
            }
        }
        if (credentials != null) {
            // Written after the caller's params, so a param named userId or email is replaced
            // while keeping its original position in the map.
            values["userId"] = credentials.id.toString()
            values["email"] = credentials.email
        }
        // The fixed fields are written last, so they likewise replace any caller param of the same
        // name.
        values["appVersion"] = appVersion
        values["os"] = "android"
        values["osVersion"] = osVersion
        values["deviceId"] = deviceId

        // toHttpUrl throws IllegalArgumentException when baseUrl plus the action is not a valid
        // http or https URL.
        val url = "$baseUrl/api/$action".toHttpUrl().newBuilder()
        val request = when (method) {
            ApiMethod.Get -> {
                for ((key, value) in values) {
                    url.addQueryParameter(key, value)
                }
                Request.Builder().url(url.build()).get().build()
            }
            ApiMethod.Post -> {
                val form = FormBody.Builder()
                for ((key, value) in values) {
                    form.add(key, value)
                }
                Request.Builder().url(url.build()).post(form.build()).build()
            }
        }
        // execute blocks the calling thread until the response headers arrive; the caller reads
        // the body later.
        return client.newCall(request).execute()
    }

    /**
     * The server's error body gives an ApiError with its message; any other text gives one that
     * wraps the cause.
     */
    fun createApiError(json: String?, cause: Exception): ApiError {
        val error = try {
            // Null or non-object text throws here and yields null, so the original cause is kept.
            JSONObject(json ?: "")
        } catch (e: Exception) {
            null
        }
        val message = error?.optString("message").orEmpty()
        // optString gives "" for a missing key, so {"userMessage":"x"} with no message still falls
        // back to ApiError(cause).
        if (error == null || message.isEmpty()) {
            return ApiError(cause)
        }
        // isNull is true for both an absent key and JSON null, so either gives a null userMessage.
        val userMessage = if (error.isNull("userMessage")) null else error.optString("userMessage")
        return ApiError(ErrorResponse(message, userMessage))
    }

    @Throws(IOException::class, ApiError::class)
    fun login(email: String, password: String): OnxUser {
        val params = mapOf("email" to email, "password" to password)
        return parseUser(callSync("login", ApiMethod.Post, params))
    }

    @Throws(IOException::class, ApiError::class)
    fun loginWithFacebook(
        email: String?,
        firstName: String?,
        lastName: String?,
        fbId: String?,
        location: String?,
        link: String?,
        token: String?
    ): OnxUser {
        // callSync drops null fields, so absent profile values are simply not sent.
        val params = mapOf(
            "email" to email, "firstName" to firstName, "lastName" to lastName, "fbId" to fbId,
            "location" to location, "link" to link, "token" to token
        )
        return parseUser(callSync("loginWithFacebook", ApiMethod.Post, params))
    }

    @Throws(IOException::class, ApiError::class)
    fun loginWithOnx(email: String, firstName: String, lastName: String, token: String): OnxUser {
        val params = mapOf("email" to email, "firstName" to firstName, "lastName" to lastName, "token" to token)
        return parseUser(callSync("loginWithOnx", ApiMethod.Post, params))
    }

    /**
     * Links the partner account of the token to the user.
     */
    @Throws(IOException::class, ApiError::class)
    fun connectAccount(token: String, user: OnxUser): OnxUser {
        // Passing user as credentials adds its id and email to the form.
        return parseUser(callSync("connectAccount", ApiMethod.Post, mapOf("token" to token), user))
    }

    /**
     * The synonym sets as the server sends them: a JSON array of string arrays.
     */
    @Throws(IOException::class, ApiError::class)
    fun fetchSearchSynonyms(): String? {
        val response = callSync("getSearchSynonyms")
        // Read before the status check so that an error body reaches createApiError; string()
        // consumes the body.
        val json = response.body?.string()
        if (!response.isSuccessful) {
            throw createApiError(json, IOException("Unexpected response ${response.code}"))
        }
        return json
    }

    @Throws(ApiError::class)
    private fun parseUser(response: Response): OnxUser {
        // Read before the status check, so the error text is still available when the status is
        // not 2xx.
        val json = response.body?.string()
        try {
            if (!response.isSuccessful) {
                throw IOException("Unexpected response ${response.code}")
            }
            // A null or malformed body throws here and lands in the catch below.
            val obj = JSONObject(json)
            // id, email, firstName and lastName are required, and get* throws when one is missing;
            // the other fields default to false or 0, and avatar and onxId become null when absent
            // or JSON null.
            return OnxUser(
                obj.getLong("id"),
                obj.getString("email"),
                obj.getString("firstName"),
                obj.getString("lastName"),
                if (obj.isNull("avatar")) null else obj.optString("avatar"),
                obj.optBoolean("isAdministrator"),
                obj.optLong("memberSince"),
                obj.optInt("points"),
                obj.optBoolean("termsAccepted"),
                if (obj.isNull("onxId")) null else obj.optString("onxId"),
                obj.optBoolean("isWebAccount")
            )
        } catch (e: Exception) {
            // Every failure, whether status, parse or missing field, leaves as an ApiError; the
            // server's message wins when the body carries one.
            throw createApiError(json, e)
        }
    }

    companion object {
        /**
         * Overrides Sport.baseUrl for every client, e.g. "http://127.0.0.1:8080" for the server
         * stand-in. Set it here, or start the JVM with -Dapi.baseUrl=...
         */
        @JvmStatic
        var serverUrl: String? = System.getProperty("api.baseUrl")

        /**
         * Overrides the partner sign-in's OpenID discovery address (the oauth_config_url resource),
         * e.g. the server stand-in's oauthConfigUrl. Set it here, or start the JVM with
         * -Doauth.configUrl=...
         */
        @JvmStatic
        var oauthConfigUrl: String? = System.getProperty("oauth.configUrl")
    }
}
