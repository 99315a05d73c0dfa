// Stand-in for the app's server, listening on loopback only. It answers the API actions the app
// calls at /api/<action> (package list and package files, conditions, trails, gems, search, search
// synonyms, the user-item sync posts, the login calls), the track files and photos it links to,
// and, through OAuthProvider, the partner sign-in. Everything is worked out from StandInData and
// from what users post, which it keeps per user while it runs. The partner sign-in (AppAuth) talks
// https only, so the server also listens with https, on a second loopback port, with a certificate
// for 127.0.0.1 made at start (the JDK's keytool); a client trusts it through `trust`.
//
// Start:   val server = StandInServer().start()          (free ports on 127.0.0.1)
//          ApiClient.serverUrl = server.url               (or -Dapi.baseUrl=<url>)
//          the partner sign-in's discovery: server.oauthConfigUrl (or -Doauth.configUrl=<url>)
// Or run:  server.StandInServerKt.main(arrayOf("8080")) and pass -Dapi.baseUrl=http://127.0.0.1:8080
package server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.awt.Color
import java.io.File
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.imageio.ImageIO
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import org.json.JSONArray
import org.json.JSONObject

class StandInServer(val data: StandInData = StandInData()) {
    private var server: HttpServer? = null
    private var httpsServer: HttpsServer? = null
    private var executor: ExecutorService? = null

    /** "http://127.0.0.1:<port>" once started. */
    var url: String = ""
        private set

    /** "https://127.0.0.1:<port>" once started: the same server, with TLS. */
    var httpsUrl: String = ""
        private set

    /** The partner sign-in's OpenID discovery address. */
    val oauthConfigUrl get() = "$httpsUrl/.well-known/openid-configuration"

    /** A client context that trusts this server's https certificate. */
    val trust: SSLContext by lazy {
        val anchors = KeyStore.getInstance("PKCS12").apply {
            load(null, null)
            setCertificateEntry("standin", loopbackKeys.getCertificate("standin"))
        }
        SSLContext.getInstance("TLS").apply {
            init(null, TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(anchors) }.trustManagers, null)
        }
    }

    val oauth = OAuthProvider(data) { httpsUrl }
    private val json = StandInJson(data) { url }

    /** What each user has posted, by account id. */
    private class UserItems {
        val trailTodos = LinkedHashSet<Int>()
        val gemTodos = LinkedHashSet<Int>()
        val trailCheckIns = mutableListOf<JSONObject>()
        val gemCheckIns = mutableListOf<JSONObject>()
        val trailRatings = LinkedHashMap<Int, JSONObject>()
        val gemRatings = LinkedHashMap<Int, Int>()
        val photoRatings = LinkedHashMap<Int, Int>()
        val conditions = mutableListOf<JSONObject>()
        val tracks = LinkedHashMap<Int, JSONObject>()
    }

    private val userItems = mutableMapOf<Long, UserItems>()

    /** Ids of the packages whose download the server answers with an error, as a test's own call sets. */
    val failingPackages: MutableSet<Int> = java.util.Collections.synchronizedSet(mutableSetOf<Int>())
    private var nextTrackId = 40_001
    private var nextAccountId = 9_100L

    private class ApiException(val status: Int, val error: String, val userMessage: String? = null) : Exception(error)

    fun start(port: Int = 0): StandInServer {
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        http.createContext("/") { exchange -> handle(exchange) }
        val pool = Executors.newFixedThreadPool(4)
        http.executor = pool
        http.start()
        val https = HttpsServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        https.httpsConfigurator = HttpsConfigurator(SSLContext.getInstance("TLS").apply {
            init(KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
                .apply { init(loopbackKeys, PASSWORD) }.keyManagers, null, null)
        })
        https.createContext("/") { exchange -> handle(exchange) }
        https.executor = pool
        https.start()
        server = http
        httpsServer = https
        executor = pool
        url = "http://127.0.0.1:${http.address.port}"
        httpsUrl = "https://127.0.0.1:${https.address.port}"
        return this
    }

    fun stop() {
        server?.stop(0)
        httpsServer?.stop(0)
        httpsServer = null
        executor?.shutdownNow()
        server = null
    }

    companion object {
        private val PASSWORD = "standin".toCharArray()

        /** A key and a self-signed certificate for 127.0.0.1, made once by the JDK's keytool. */
        private val loopbackKeys: KeyStore by lazy {
            val file = File.createTempFile("standin-", ".p12").apply { delete() }
            try {
                val keytool = File(System.getProperty("java.home"), "bin/keytool").path
                val process = ProcessBuilder(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA",
                    "-keysize", "2048", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-validity", "7",
                    "-storetype", "PKCS12", "-keystore", file.path, "-storepass", String(PASSWORD))
                    .redirectErrorStream(true).start()
                val output = process.inputStream.readBytes().toString(Charsets.UTF_8)
                check(process.waitFor() == 0) { "keytool failed: $output" }
                KeyStore.getInstance("PKCS12").apply { file.inputStream().use { load(it, PASSWORD) } }
            } finally {
                file.delete()
            }
        }
    }

    // region HTTP

    private fun handle(exchange: HttpExchange) {
        try {
            val path = exchange.requestURI.path
            val params = LinkedHashMap<String, String>()
            parseForm(exchange.requestURI.rawQuery, params)
            if (exchange.requestMethod == "POST") {
                parseForm(exchange.requestBody.readBytes().toString(Charsets.UTF_8), params)
            }
            when {
                path.startsWith("/api/") -> {
                    val body = try {
                        api(path.removePrefix("/api/"), params)
                    } catch (e: ApiException) {
                        val error = JSONObject().put("message", e.error)
                        e.userMessage?.let { error.put("userMessage", it) }
                        send(exchange, e.status, "application/json", error.toString().toByteArray())
                        return
                    }
                    when (body) {
                        is ByteArray -> send(exchange, 200, "application/octet-stream", body)
                        else -> send(exchange, 200, "application/json", body.toString().toByteArray())
                    }
                }
                path == "/.well-known/openid-configuration" ->
                    send(exchange, 200, "application/json", oauth.discovery().toString().toByteArray())
                path == "/oauth/jwks" -> send(exchange, 200, "application/json", oauth.keys().toString().toByteArray())
                path == "/oauth/authorize" -> {
                    val redirect = if (exchange.requestMethod == "POST") oauth.authorize(params) else null
                    if (redirect != null) {
                        exchange.responseHeaders.add("Location", redirect)
                        send(exchange, 302, "text/plain", ByteArray(0))
                    } else {
                        val error = if (exchange.requestMethod == "POST") "Incorrect email or password" else null
                        send(exchange, if (error != null) 401 else 200, "text/html", oauth.form(params, error).toByteArray())
                    }
                }
                path == "/oauth/token" -> {
                    val token = oauth.token(params)
                    if (token != null) {
                        send(exchange, 200, "application/json", token.toString().toByteArray())
                    } else {
                        // Every refusal from OAuthProvider.token is answered as invalid_grant;
                        // OAuth 2.0 names unsupported_grant_type for another grant_type and
                        // invalid_request for a missing parameter.
                        send(exchange, 400, "application/json", JSONObject().put("error", "invalid_grant").toString().toByteArray())
                    }
                }
                path.startsWith("/tracks/") -> {
                    val points = trackFile(path.removePrefix("/tracks/").substringBefore('.').toIntOrNull())
                    if (points != null) send(exchange, 200, "application/json", points.toByteArray())
                    else send(exchange, 404, "text/plain", "No such track".toByteArray())
                }
                path.startsWith("/photos/") || path.startsWith("/avatars/") -> {
                    val size = if (path.endsWith("small.png") || path.startsWith("/avatars/")) 64 else 320
                    send(exchange, 200, "image/png", image(path, size))
                }
                else -> send(exchange, 404, "text/plain", "Not found".toByteArray())
            }
        } catch (e: Exception) {
            send(exchange, 500, "application/json", JSONObject().put("message", e.toString()).toString().toByteArray())
        } finally {
            exchange.close()
        }
    }

    private fun parseForm(text: String?, into: MutableMap<String, String>) {
        if (text.isNullOrEmpty()) return
        for (pair in text.split('&')) {
            if (pair.isEmpty()) continue
            val key = URLDecoder.decode(pair.substringBefore('='), "UTF-8")
            val value = URLDecoder.decode(pair.substringAfter('=', ""), "UTF-8")
            into[key] = value
        }
    }

    private fun send(exchange: HttpExchange, status: Int, type: String, body: ByteArray) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
        if (body.isNotEmpty()) exchange.responseBody.use { it.write(body) }
    }

    /** A plain image whose colour follows its path, so each photo looks different. */
    private fun image(path: String, size: Int): ByteArray {
        val picture = BufferedImage(size, size, BufferedImage.TYPE_INT_RGB)
        val g = picture.createGraphics()
        g.color = Color(path.hashCode() or 0x404040)
        g.fillRect(0, 0, size, size)
        g.dispose()
        return ByteArrayOutputStream().also { ImageIO.write(picture, "png", it) }.toByteArray()
    }

    // endregion

    // region API

    @Synchronized
    private fun api(action: String, params: Map<String, String>): Any = when (action) {
        "getPackageList" -> JSONArray(data.packages.map { json.packageItem(it, packageBytes(it).size) })
        "getPackageData" -> {
            val id = params["id"]?.toIntOrNull()
            val pkg = data.packages.firstOrNull { it.id == id } ?: throw ApiException(404, "Unknown package $id")
            if (id in failingPackages) throw ApiException(503, "Package $id is not available")
            packageBytes(pkg)
        }
        "getConditions" -> JSONArray(ids(params).map { id ->
            JSONArray(data.conditions.filter { it.trailId == id }.sortedByDescending { it.date }.map { json.condition(it) })
        })
        "getTrails" -> JSONArray(ids(params).mapNotNull { id -> data.trails.firstOrNull { it.id == id } }
            .map { json.trail(it, score("trail", it.id)) })
        "getGems" -> JSONArray(ids(params).mapNotNull { id -> data.gems.firstOrNull { it.id == id } }
            .map { json.gem(it, score("gem", it.id)) })
        "search" -> search(params["q"].orEmpty())
        "getSearchSynonyms" -> JSONArray(data.synonyms.map { JSONArray(it) })
        "login" -> login(params)
        "loginWithFacebook" -> loginWithFacebook(params)
        "loginWithOnx" -> loginWithOnx(params)
        "connectAccount" -> connectAccount(params)
        "syncToDoList" -> syncToDoList(params)
        "syncCheckIns" -> syncCheckIns(params)
        "syncConditions" -> syncConditions(params)
        "syncTrailRatings" -> syncTrailRatings(params)
        "syncGemRatings" -> syncScores(params, userFor(params).gemRatings)
        "syncPhotoRatings" -> syncScores(params, userFor(params).photoRatings)
        "syncGpxTracks" -> syncGpxTracks(params)
        else -> throw ApiException(404, "Unknown action $action")
    }

    private fun packageBytes(pkg: AreaPackage) = PackageFile.gzip(PackageFile.lines(pkg, data, json, ::score))

    /** "1, 2" -> [1, 2] */
    private fun ids(params: Map<String, String>) =
        params["ids"].orEmpty().split(',').mapNotNull { it.trim().toIntOrNull() }

    /** The seed average and count joined with every user's rating of the item. */
    private fun score(kind: String, id: Int): Pair<Double, Int> {
        val (average, count) = when (kind) {
            "trail" -> data.trails.first { it.id == id }.let { it.scoreAvg to it.scoreCount }
            "gem" -> data.gems.first { it.id == id }.let { it.scoreAvg to it.scoreCount }
            else -> data.photos.first { it.id == id }.let { it.scoreAvg to it.scoreCount }
        }
        val posted = userItems.values.mapNotNull { items ->
            when (kind) {
                "trail" -> items.trailRatings[id]?.optInt("score")?.takeIf { it > 0 }
                "gem" -> items.gemRatings[id]
                else -> items.photoRatings[id]
            }
        }
        val total = count + posted.size
        return (if (total == 0) 0.0 else (average * count + posted.sum()) / total) to total
    }

    private fun search(q: String): JSONObject {
        // Every word of the query, or one of its synonyms, must appear in the title or location.
        val words = q.lowercase().split(' ', '-', ',').filter { it.isNotBlank() }
        fun matches(text: String): Boolean {
            val lower = text.lowercase()
            return words.isNotEmpty() && words.all { word ->
                val group = data.synonyms.firstOrNull { word in it } ?: listOf(word)
                group.any { lower.contains(it) }
            }
        }

        val areas = JSONArray()
        for (area in data.areas.filter { matches(it.title + " " + it.state) }) {
            areas.put(JSONObject().put("ap_id", area.id).put("title_display", area.title)
                .put("location_short", area.state)
                .put("t", e6(area.north)).put("l", e6(area.west)).put("b", e6(area.south)).put("r", e6(area.east)))
        }
        val cities = JSONArray()
        for ((city, gems) in data.gems.groupBy { it.city + ", " + it.state }.filter { matches(it.key) }) {
            cities.put(JSONObject().put("ap_id", gems.first().id).put("title_display", city)
                .put("t", e6(gems.maxOf { it.lat })).put("l", e6(gems.minOf { it.lon }))
                .put("b", e6(gems.minOf { it.lat })).put("r", e6(gems.maxOf { it.lon })))
        }
        val items = JSONArray()
        for (trail in data.trails.filter { matches(it.title + " " + it.location) }) {
            val lons = trail.waypoints.map { it.first }
            val lats = trail.waypoints.map { it.second }
            items.put(JSONObject().put("type", "trail").put("ap_id", trail.id).put("title_display", trail.title)
                .put("location_short", trail.location).put("difficulty", trail.difficulty)
                .put("length", json.trailLength(trail).toInt()).put("rating", score("trail", trail.id).first)
                .put("t", e6(lats.max())).put("l", e6(lons.min())).put("b", e6(lats.min())).put("r", e6(lons.max())))
        }
        for (gem in data.gems.filter { matches(it.title + " " + it.city + ", " + it.state) }) {
            items.put(JSONObject().put("type", "gem").put("ap_id", gem.id).put("title_display", gem.title)
                .put("location_short", gem.city + ", " + gem.state).put("rating", score("gem", gem.id).first)
                .put("x", e6(gem.lon)).put("y", e6(gem.lat)))
        }
        return JSONObject().put("areas", areas).put("cities", cities).put("results", items)
    }

    // endregion

    // region Accounts

    private fun userJson(account: Account): JSONObject = JSONObject()
        .put("id", account.id).put("email", account.email)
        .put("firstName", account.firstName).put("lastName", account.lastName)
        .put("avatar", account.avatar ?: JSONObject.NULL)
        .put("isAdministrator", account.isAdministrator)
        .put("memberSince", account.memberSince)
        .put("points", account.points)
        .put("termsAccepted", account.termsAccepted)
        .put("onxId", account.onxId ?: JSONObject.NULL)
        .put("isWebAccount", account.isWebAccount)

    private fun accountByEmail(email: String?) = data.accounts.firstOrNull { it.email.equals(email, ignoreCase = true) }

    private fun login(params: Map<String, String>): JSONObject {
        val account = accountByEmail(params["email"])
            ?: throw ApiException(404, "We have no account with that email address",
                "We have no account with that email address")
        if (account.password == null) {
            throw ApiException(401, if (account.loginType == "onx") "login with onX" else "login with Facebook")
        }
        if (account.password != params["password"]) {
            throw ApiException(401, "Incorrect password", "The password is not correct")
        }
        return userJson(account)
    }

    /** The account whose Facebook token and id the app sends. */
    private fun loginWithFacebook(params: Map<String, String>): JSONObject {
        val token = params["token"]
        val account = data.accounts.firstOrNull { it.fbToken != null && it.fbToken == token && it.fbId == params["fbId"] }
            ?: throw ApiException(401, "Facebook sign-in failed", "Your Facebook login could not be verified")
        return userJson(account)
    }

    private fun loginWithOnx(params: Map<String, String>): JSONObject {
        val identity = params["token"]?.let { oauth.identityFor(it) }
        if (identity == null || !identity.email.equals(params["email"], ignoreCase = true)) {
            throw ApiException(401, "invalid token")
        }
        data.accounts.firstOrNull { it.onxId == identity.subject }?.let { return userJson(it) }
        if (accountByEmail(identity.email) != null) {
            throw ApiException(409, "account already exists")
        }
        return userJson(newAccount(identity.email, params["firstName"].orEmpty(), params["lastName"].orEmpty(),
            identity.subject, "onx"))
    }

    private fun connectAccount(params: Map<String, String>): JSONObject {
        val identity = params["token"]?.let { oauth.identityFor(it) } ?: throw ApiException(401, "invalid token")
        val account = accountFor(params)
        if (account.onxId != null || data.accounts.any { it.onxId == identity.subject }) {
            throw ApiException(409, "account already connected")
        }
        account.onxId = identity.subject
        return userJson(account)
    }

    private fun newAccount(email: String, first: String, last: String, onxId: String?, loginType: String): Account {
        val account = Account(nextAccountId++, email, null, first, last, null, false,
            System.currentTimeMillis() / 1000, 0, false, onxId, false, loginType)
        data.accounts.add(account)
        return account
    }

    /** The account a user call is made for: its id and email must match. */
    private fun accountFor(params: Map<String, String>): Account {
        val id = params["userId"]?.toLongOrNull()
        return data.accounts.firstOrNull { it.id == id && it.email.equals(params["email"], ignoreCase = true) }
            ?: throw ApiException(401, "User not logged in")
    }

    private fun userFor(params: Map<String, String>): UserItems =
        userItems.getOrPut(accountFor(params).id) { UserItems() }

    // endregion

    // region Sync

    private fun array(params: Map<String, String>, key: String) = params[key]?.let { JSONArray(it) } ?: JSONArray()

    private fun idOf(entry: Any) = if (entry is JSONObject) entry.optInt("id") else (entry as? Number)?.toInt() ?: 0

    private fun syncToDoList(params: Map<String, String>): JSONArray {
        val items = userFor(params)
        val gems = params["type"] == "gems"
        val todos = if (gems) items.gemTodos else items.trailTodos
        val known = if (gems) data.gems.map { it.id } else data.trails.map { it.id }
        val deleted = array(params, "deleted")
        for (i in 0 until deleted.length()) todos.remove(idOf(deleted.get(i)))
        val added = array(params, "new")
        for (i in 0 until added.length()) idOf(added.get(i)).takeIf { it in known }?.let { todos.add(it) }
        return JSONArray(todos.toList())
    }

    private fun syncCheckIns(params: Map<String, String>): JSONArray {
        val items = userFor(params)
        val gems = params["type"] == "gems"
        val list = if (gems) items.gemCheckIns else items.trailCheckIns
        val idKey = if (gems) "gemId" else "trailId"
        val deleted = array(params, "deleted")
        for (i in 0 until deleted.length()) {
            val entry = deleted.get(i)
            list.removeAll { it.optInt(idKey) == idOf(entry) && (entry !is JSONObject || it.optLong("date") == entry.optLong("date")) }
        }
        val added = array(params, "new")
        for (i in 0 until added.length()) {
            val entry = added.getJSONObject(i)
            val checkIn = JSONObject().put(idKey, entry.getInt("id")).put("date", entry.getLong("date"))
            for (key in listOf("notes", "miles", "duration")) {
                if (entry.has(key) && !(gems && key != "notes")) checkIn.put(key, entry.getString(key))
            }
            list.removeAll { it.optInt(idKey) == checkIn.getInt(idKey) && it.optLong("date") == checkIn.getLong("date") }
            list.add(checkIn)
        }
        return JSONArray(list)
    }

    private fun syncTrailRatings(params: Map<String, String>): JSONArray {
        val ratings = userFor(params).trailRatings
        val deleted = array(params, "deleted")
        for (i in 0 until deleted.length()) ratings.remove(idOf(deleted.get(i)))
        val added = array(params, "new")
        for (i in 0 until added.length()) {
            val entry = added.getJSONObject(i)
            ratings[entry.getInt("id")] = JSONObject().put("id", entry.getInt("id"))
                .put("score", entry.optInt("score")).put("difficulty", entry.optString("difficulty"))
        }
        return JSONArray(ratings.values.toList())
    }

    private fun syncScores(params: Map<String, String>, scores: MutableMap<Int, Int>): JSONArray {
        val deleted = array(params, "deleted")
        for (i in 0 until deleted.length()) scores.remove(idOf(deleted.get(i)))
        val added = array(params, "new")
        for (i in 0 until added.length()) {
            val entry = added.getJSONObject(i)
            scores[entry.getInt("id")] = entry.getInt("score")
        }
        return JSONArray(scores.map { JSONObject().put("id", it.key).put("score", it.value) })
    }

    /** Condition reports become the trail's conditions, which getConditions then answers. */
    private fun syncConditions(params: Map<String, String>): JSONArray {
        val items = userFor(params)
        val added = array(params, "new")
        for (i in 0 until added.length()) {
            val entry = added.getJSONObject(i)
            val trailId = entry.getInt("id")
            if (data.trails.none { it.id == trailId }) continue
            data.conditions.add(ConditionReport(trailId, entry.getLong("date"), entry.optString("img", "Unknown"),
                entry.optString("condition")))
            items.conditions.add(JSONObject().put("trailId", trailId).put("date", entry.getLong("date"))
                .put("status", entry.optString("img", "Unknown")).put("description", entry.optString("condition")))
        }
        return JSONArray(items.conditions)
    }

    /** An upload carries the track's fields (title, time, duration, ascent, descent, pts); a sync carries deleted. */
    private fun syncGpxTracks(params: Map<String, String>): JSONArray {
        val items = userFor(params)
        var addedId = 0
        if (params.containsKey("pts") || params.containsKey("time")) {
            val points = JSONArray(params["pts"] ?: "[]")
            val lonLats = (0 until points.length()).map { points.getJSONArray(it) }
                .filter { it.length() >= 2 }.map { it.getInt(0) / 1e6 to it.getInt(1) / 1e6 }
            val length = lonLats.zipWithNext { a, b -> distanceMetres(a.first, a.second, b.first, b.second) }.sum()
            val first = lonLats.firstOrNull()
            val area = first?.let { p -> data.areas.filter { p.first in it.west..it.east && p.second in it.south..it.north }
                .maxByOrNull { it.parentId } }
            addedId = nextTrackId++
            items.tracks[addedId] = JSONObject()
                .put("id", addedId)
                .put("x", first?.let { e6(it.first) } ?: 0).put("y", first?.let { e6(it.second) } ?: 0)
                .put("length", length.toInt())
                .put("duration", params["duration"]?.toLongOrNull() ?: 0)
                .put("ascent", params["ascent"]?.toDoubleOrNull() ?: 0.0)
                .put("descent", params["descent"]?.toDoubleOrNull() ?: 0.0)
                .put("city", area?.title ?: "").put("state", area?.state ?: "")
                .put("uri", "$url/tracks/$addedId.json")
                .put("title", params["title"] ?: "")
                .put("createDate", params["time"]?.toLongOrNull() ?: (System.currentTimeMillis() / 1000))
                .put("pts", points.toString())
        } else {
            val deleted = array(params, "deleted")
            for (i in 0 until deleted.length()) items.tracks.remove(idOf(deleted.get(i)))
        }
        return JSONArray(items.tracks.values.map { track ->
            JSONObject(track.toString()).also { if (track.getInt("id") == addedId) it.put("added", true) }
        })
    }

    /**
     * The track file of a track a user uploaded: its points as the app stores and reads them
     * (a JSON array of [x, y] E6 pairs), since the track download keeps the file's bytes as the
     * track's points.
     */
    @Synchronized
    private fun trackFile(id: Int?): String? {
        val track = userItems.values.firstNotNullOfOrNull { it.tracks[id] } ?: return null
        return track.getString("pts")
    }

    // endregion
}

/** Runs the stand-in on 127.0.0.1 at the given port (a free one when none is given). */
fun main(args: Array<String>) {
    val server = StandInServer().start(args.firstOrNull()?.toIntOrNull() ?: 0)
    println("Server stand-in at ${server.url}, partner sign-in discovery at ${server.oauthConfigUrl}")
}
