package net.daldetra.android

import android.os.Looper
import app.model.GemIdEntry
import app.model.Ride
import app.model.TrailLink
import net.daldetra.android.activity.MainActivity
import net.daldetra.aputils.api.ApiClient
import net.daldetra.aputils.api.OnxUser
import net.daldetra.apcore.AppConfig
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.models.UserItemStatus
import net.daldetra.apcore.openDataRealm
import net.daldetra.apcore.sync.SyncService
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.StandInServer
import timber.log.Timber
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

@RunWith(RobolectricTestRunner::class)
class UserItemsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val server = StandInServer()
    private val logged = java.util.Collections.synchronizedList(mutableListOf<String>())

    @Before
    fun signIn() {
        server.start()
        ApiClient.serverUrl = server.url
        AppConfig.setBuildNumber(app, 191)
        AppConfig.user = OnxUser(9001L, "hiker@example.org", "Robin", "Hale")
        Timber.plant(object : Timber.Tree() {
            override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
                logged.add(message); if (System.getProperty("ui.debug") != null) println("LOG " + message + " " + (t?.toString() ?: ""))
            }
        })
    }

    @After
    fun stop() {
        server.stop()
        Timber.uprootAll()
    }

    /** Posts a user action to the server stand-in as the signed-in user; returns its answer. */
    private fun post(action: String, vararg fields: Pair<String, String>): JSONArray {
        val body = (listOf("userId" to "9001", "email" to "hiker@example.org") + fields)
            .joinToString("&") { (k, v) -> k + "=" + URLEncoder.encode(v, "UTF-8") }
        val connection = URL(server.url + "/api/" + action).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.outputStream.use { it.write(body.toByteArray()) }
        return JSONArray(connection.inputStream.bufferedReader().readText())
    }

    /** Runs each SyncService start as Android would, until every user item sync started has completed. */
    private fun runSyncs() {
        var started = logged.count { it == "User item sync completed" }
        val end = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            val intent = shadowOf(app).nextStartedService
            if (intent != null) {
                if (intent.component?.className != SyncService::class.java.name) continue
                Robolectric.buildIntentService(SyncService::class.java, intent).create().handleIntent()
                if (AppConfig.user != null) started++
            } else if (logged.count { it == "User item sync completed" } >= started) {
                return
            } else {
                Thread.sleep(20)
            }
        }
        throw AssertionError("user item sync did not complete")
    }

    private fun <T> inRealm(block: (io.realm.Realm) -> T): T {
        val realm = AppCore.openDataRealm()
        try { return block(realm) } finally { realm.close() }
    }

    @Test
    fun resumeSyncsTodosBothWays() {
        inRealm { realm ->
            realm.beginTransaction()
            realm.copyToRealm(Ride().apply { id = 1002; title = "Lantern Basin Trail" })
            realm.commitTransaction()
        }
        Utils.toggleTodoTrail(1002, app)
        post("syncToDoList", "type" to "gems", "new" to "[2001]")

        val main = Launcher.launch()
        assertTrue(main is MainActivity)
        runSyncs()

        assertEquals(listOf(1002), post("syncToDoList", "type" to "trails").let { a -> (0 until a.length()).map { a.getInt(it) } })
        inRealm { realm ->
            val link = realm.where(TrailLink::class.java).findAll().single()
            assertEquals(UserItemStatus.Synced, link.status)
            val gem = realm.where(GemIdEntry::class.java).findAll().single()
            assertEquals(2001, gem.gem!!.id)
        }
    }
}
