package net.daldetra.android

import android.os.Looper
import app.model.GemIdEntry
import app.model.Ride
import app.model.TrailLink
import net.daldetra.android.activity.MainActivity
import net.daldetra.aputils.api.OnxUser
import net.daldetra.apcore.AppConfig
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.models.UserItemStatus
import net.daldetra.apcore.openDataRealm
import net.daldetra.apcore.sync.SyncService
import android.view.View
import android.widget.EditText
import android.widget.RatingBar
import app.model.Entry
import app.model.TrailScore
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.hikingproject.android.R
import net.daldetra.android.controller.TrailEvent
import net.daldetra.android.controller.profile.RatingController
import net.daldetra.android.controller.trail.TrailCheckinController
import net.daldetra.android.controller.trail.TrailDetailController
import org.greenrobot.eventbus.EventBus
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import common.UserLogoutEvent
import app.model.GemLog
import net.daldetra.android.controller.profile.CheckinsController
import net.daldetra.android.controller.profile.TodosController
import app.model.TrailReport
import net.daldetra.android.controller.trail.TrailConditionsController
import net.daldetra.android.controller.trail.NearbyTrailConditionsController
import net.daldetra.android.controller.base.LoginRequiredDialogController
import net.daldetra.apcore.sync.usersync.UserItem
import net.daldetra.android.controller.GemEvent
import net.daldetra.android.controller.gem.GemCheckinController
import net.daldetra.android.controller.gem.GemDetailController
import org.json.JSONArray
import android.Manifest
import android.location.Location
import android.location.LocationManager
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import androidx.viewpager.widget.ViewPager
import app.model.Package
import com.evernote.android.job.Job
import com.evernote.android.job.JobManager
import com.evernote.android.job.JobProxy
import com.evernote.android.job.util.JobCat
import net.daldetra.android.controller.WorkflowController
import net.daldetra.android.controller.track.RecordController
import net.daldetra.android.controller.trail.TrailsNearController
import net.daldetra.apcore.TrackerService
import net.daldetra.apcore.models.TrailConditionStatus
import net.daldetra.apcore.openPackageRealm
import net.daldetra.apcore.sync.packagesync.PackageSyncManager
import net.daldetra.aputils.models.PackageState
import utils.PackageStateUtils
import java.time.Duration
import java.util.concurrent.CountDownLatch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import timber.log.Timber
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

@RunWith(RobolectricTestRunner::class)
class UserItemsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    @get:Rule val standIn = StandInServerRule()
    private val server get() = standIn.server
    /**
     * A copy-on-write list, because Timber messages are added from worker threads while the test
     * thread is counting them.
     */
    private val logged = java.util.concurrent.CopyOnWriteArrayList<String>()

    @Before
    fun signIn() {
        AppConfig.setBuildNumber(app, 191)
        // Each test starts signed in as user 9001; runSyncs counts a sync as expected only while
        // AppConfig.user is non-null.
        AppConfig.user = OnxUser(9001L, "hiker@example.org", "Robin", "Hale")
        Timber.plant(object : Timber.Tree() {
            override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
                // Every message is recorded. Messages are printed as well only when the ui.debug
                // system property is set.
                logged.add(message); if (System.getProperty("ui.debug") != null) println("LOG " + message + " " + (t?.toString() ?: ""))
            }
        })
    }

    @After
    fun stop() {
        // Removes this test's tree, so the next test's messages do not also land in this
        // instance's list.
        Timber.uprootAll()
    }

    /** Posts a user action to the server stand-in as the signed-in user; returns its answer. */
    private fun post(action: String, vararg fields: Pair<String, String>): JSONArray {
        // Builds a form body that starts with userId and email; values are URL-encoded and keys
        // are not. For example, "new" to "[1001]" becomes new=%5B1001%5D.
        val body = (listOf("userId" to "9001", "email" to "hiker@example.org") + fields)
            .joinToString("&") { (k, v) -> k + "=" + URLEncoder.encode(v, "UTF-8") }
        val connection = URL(server.url + "/api/" + action).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.outputStream.use { it.write(body.toByteArray()) }
        // The whole answer is parsed as a JSON array; an answer that is not an array throws a
        // JSONException.
        return JSONArray(connection.inputStream.bufferedReader().readText())
    }

    /** Runs each SyncService start as Android would (one at least), until every user item sync started has completed. */
    private fun runSyncs() {
        // The count starts at the completions already logged, so earlier syncs are treated as
        // done. Each SyncService run while signed in then adds one expected completion.
        var started = logged.count { it == "User item sync completed" }
        var handled = 0
        val end = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            val intent = shadowOf(app).nextStartedService
            if (intent != null) {
                // Intents for other services are taken off the queue and dropped, and the loop
                // checks again at once without sleeping.
                if (intent.component?.className != SyncService::class.java.name) continue
                // handleIntent runs the service's work on the test thread.
                Robolectric.buildIntentService(SyncService::class.java, intent).create().handleIntent()
                if (AppConfig.user != null) started++
                handled++
            } else if (handled > 0 && logged.count { it == "User item sync completed" } >= started) {
                return
            } else {
                Thread.sleep(20)
            }
        }
        // Reached only when 15 seconds pass without the condition above being met.
        throw AssertionError("user item sync did not complete")
    }

    /** Waits for the app's priority writes (PackageSyncManager) to finish. */
    private fun awaitWrites() {
        val end = System.currentTimeMillis() + 5_000
        // After 5 seconds it returns quietly even if tasks are still pending; the checks that
        // follow catch the result.
        while (net.daldetra.apcore.sync.packagesync.PackageSyncManager.getPendingTasks().isNotEmpty() && System.currentTimeMillis() < end) Thread.sleep(20)
    }

    private fun <T> inRealm(block: (io.realm.Realm) -> T): T {
        val realm = AppCore.openDataRealm()
        // The Realm is closed even when the block throws, so the block must read everything it
        // needs before returning; managed objects are not valid after close.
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

    /** Trail 1001 comes down from the server as a todo, then the map's TrailEvent opens its detail. */
    private fun openTrail(): Pair<android.app.Activity, TrailDetailController> {
        post("syncToDoList", "type" to "trails", "new" to "[1001]")
        val main = Launcher.launch()
        runSyncs()
        return main to showTrail(main)
    }

    private fun showTrail(main: android.app.Activity, id: Int = 1001): TrailDetailController {
        // A small box around the trail's area is sent with the event, and idling lets the detail
        // screen be pushed.
        EventBus.getDefault().post(TrailEvent(id, LatLngBounds(LatLng(39.99, -105.31), LatLng(40.02, -105.27))))
        shadowOf(Looper.getMainLooper()).idle()
        return find<TrailDetailController>(main)
    }

    /** The last controller of type [T] anywhere under the activity's router (tabs hold one router each). */
    private inline fun <reified T> find(activity: android.app.Activity): T =
        Launcher.routerOf(activity)!!.backstack.flatMap { walk(it.controller()) }.filterIsInstance<T>().last()

    fun walk(c: com.bluelinelabs.conductor.Controller): List<com.bluelinelabs.conductor.Controller> =
        listOf(c) + c.childRouters.flatMap { r -> r.backstack.flatMap { walk(it.controller()) } }

    /**
     * Reads the int under key from each object in the answer, in order.
     */
    private fun ids(answer: JSONArray, key: String) = (0 until answer.length()).map { answer.getJSONObject(it).getInt(key) }

    @Test
    fun trailDetailChecksInRatesAndRemovesTodo() {
        val (main, detail) = openTrail()
        detail.view!!.findViewById<View>(R.id.checkinButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val checkin = find<TrailCheckinController>(main)
        checkin.view!!.findViewById<EditText>(R.id.notesEditText).setText("Muddy at the top")
        checkin.view!!.findViewById<EditText>(R.id.milesEditText).setText("3.5")
        checkin.view!!.findViewById<View>(R.id.saveButton).performClick()
        runSyncs()
        val checkIns = post("syncCheckIns", "type" to "trails")
        assertEquals(listOf(1001), ids(checkIns, "trailId"))
        assertEquals("Muddy at the top", checkIns.getJSONObject(0).getString("notes"))
        // Miles are checked as the string "3.5", the same text that was typed into the field.
        assertEquals("3.5", checkIns.getJSONObject(0).getString("miles"))
        // Saved, the check-in's panel closes on the trail's detail.
        waitFor { !checkin.isAttached }
        // "Cedar Ridge Loop" is expected as text under trail 1001's detail once the check-in panel
        // has closed.
        assertTrue(!checkin.isAttached && detail.isAttached && "Cedar Ridge Loop" in texts(detail.view!!))

        // A fresh showTrail returns the detail controller that is on screen now, for the next
        // action.
        var detail2 = showTrail(main)
        detail2.view!!.findViewById<View>(R.id.rateButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val rating = find<RatingController>(main)
        rating.view!!.findViewById<RatingBar>(R.id.rateBar).rating = 4f
        rating.view!!.findViewById<View>(R.id.saveButton).performClick()
        runSyncs()
        // The 4f set on the rating bar arrives on the server as the integer score 4.
        assertEquals(4, post("syncTrailRatings").getJSONObject(0).getInt("score"))

        detail2 = showTrail(main)
        detail2.view!!.findViewById<View>(R.id.todoButton).performClick()
        runSyncs()
        assertEquals(0, post("syncToDoList", "type" to "trails").length())
        inRealm { realm ->
            assertEquals(0L, realm.where(TrailLink::class.java).count())
            assertEquals(UserItemStatus.Synced, realm.where(Entry::class.java).findAll().single().status)
            assertEquals(UserItemStatus.Synced, realm.where(TrailScore::class.java).findAll().single().status)
        }
    }

    /** Every text shown under [view]. */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** A list's rows, laid out tall enough to show all of them. */
    private fun rows(list: androidx.recyclerview.widget.RecyclerView): List<View> {
        // Measures the list at exactly 1080 by 8000 pixels, so the RecyclerView creates enough
        // children for all its rows. Only rows that fit in that height are returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 8000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    @Test
    fun favouritesAndCheckinsListTheSyncedItemsUntilLogout() {
        post("syncToDoList", "type" to "trails", "new" to "[1001]")
        post("syncToDoList", "type" to "gems", "new" to "[2001]")
        // A gem check-in (gem 2002, notes "Windy") that exists only on the server before launch.
        post("syncCheckIns", "type" to "gems", "new" to """[{"id":2002,"date":1700000000,"notes":"Windy"}]""")
        val main = Launcher.launch()
        runSyncs()

        main.findViewById<TabLayout>(R.id.main_tab_layout).getTabAt(3)!!.select()
        shadowOf(Looper.getMainLooper()).idle()
        val todos = find<TodosController>(main)
        assertTrue(rows(todos.recyclerView).flatMap { texts(it) }.containsAll(listOf("Cedar Ridge Loop", "Hollow Falls")))

        main.findViewById<TabLayout>(R.id.main_tab_layout).getTabAt(4)!!.select()
        shadowOf(Looper.getMainLooper()).idle()
        val checkins = find<CheckinsController>(main)
        assertTrue(rows(checkins.recyclerView).flatMap { texts(it) }.containsAll(listOf("Basin Overlook", "Windy")))
        // The heart on the gem's check-in row makes the gem a favourite.
        rows(checkins.recyclerView).first { "Basin Overlook" in texts(it) }.findViewById<View>(R.id.favoriteButton).performClick()
        awaitWrites()
        // Exactly one favourite row for gem 2002 means the heart click stored the gem.
        assertEquals(1L, inRealm { it.where(GemIdEntry::class.java).equalTo("gem.id", 2002).count() })

        // The rows are looked up again, because the list may have rebound its children since the
        // last read.
        val row = rows(todos.recyclerView).first { "Cedar Ridge Loop" in texts(it) }
        row.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1001, find<TrailDetailController>(main).trailId)

        EventBus.getDefault().post(UserLogoutEvent())
        shadowOf(Looper.getMainLooper()).idle()
        awaitWrites()
        inRealm { realm ->
            assertEquals(0L, realm.where(TrailLink::class.java).count() + realm.where(GemIdEntry::class.java).count() + realm.where(GemLog::class.java).count())
        }
    }

    @Test
    fun conditionReportFromTrailDetailReachesTheTrailAndTheNeighbourItIsAppliedTo() {
        val main = Launcher.launch()
        // The area is installed after launch, so the trails for 1002 and its neighbours exist
        // before the detail opens.
        installArea()
        val detail = showTrail(main, 1002)
        detail.view!!.findViewById<View>(R.id.updateConditionButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val report = find<TrailConditionsController>(main)
        report.view!!.findViewById<View>(R.id.yellow_button).performClick()
        report.view!!.findViewById<EditText>(R.id.detailsEditText).setText("Snow past the bridge")
        report.view!!.findViewById<View>(R.id.saveButton).performClick()
        // Basin Rim Path starts next to Lantern Basin Trail: the nearby step offers it.
        waitFor { walkAll(main).any { it is NearbyTrailConditionsController && it.view != null } }
        val nearby = rows(find<NearbyTrailConditionsController>(main).recyclerView)
        nearby.single { "Basin Rim Path" in texts(it) }.findViewById<View>(R.id.selectionButton).performClick()
        // The save button sits in the list's last row, after the trail rows.
        rows(find<NearbyTrailConditionsController>(main).recyclerView).last().findViewById<View>(R.id.saveButton).performClick()
        awaitWrites()
        runSyncs()

        for (id in listOf("1002", "1004")) {
            // getConditions returns one array per requested id; the first object in that array is
            // the latest report.
            val latest = post("getConditions", "ids" to id).getJSONArray(0).getJSONObject(0)
            assertEquals("Snow past the bridge", latest.getString("description"))
        }
        // Two reports were uploaded, one for the trail and one for its neighbour. The local
        // TrailReport rows are gone once they are sent.
        assertEquals(2, post("syncConditions").length())
        inRealm { realm -> assertEquals(0L, realm.where(TrailReport::class.java).count()) }
    }

    @Test
    fun signedOutTodoAsksForLoginAndSyncSendsNothing() {
        val (main, _) = openTrail()
        AppConfig.user = null
        EventBus.getDefault().post(UserLogoutEvent())
        shadowOf(Looper.getMainLooper()).idle()
        val detail = showTrail(main)
        detail.view!!.findViewById<View>(R.id.todoButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The lookup fails the test unless the login-required dialog was pushed.
        find<LoginRequiredDialogController>(main)

        // A sync for every UserItem type is forced while signed out. runSyncs does not count these
        // runs as expected completions, so it returns once they have been handled.
        SyncService.startUserItemSync(UserItem.values().toList(), app)
        runSyncs()
        assertTrue(logged.contains("Not syncing because user not logged in"))
        awaitWrites()
        inRealm { realm -> assertEquals(0L, realm.where(TrailLink::class.java).count()) }
        // The server still lists 1001, so the signed-out sync sent no removal.
        assertEquals(listOf(1001), post("syncToDoList", "type" to "trails").let { a -> (0 until a.length()).map { a.getInt(it) } })
    }

    @Test
    fun gemDetailChecksInAndRates() {
        post("syncToDoList", "type" to "gems", "new" to "[2001]")
        val main = Launcher.launch()
        runSyncs()
        EventBus.getDefault().post(GemEvent(2001, LatLng(40.0010, -105.2980)))
        shadowOf(Looper.getMainLooper()).idle()
        find<GemDetailController>(main).view!!.findViewById<View>(R.id.checkinButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val checkin = find<GemCheckinController>(main)
        checkin.view!!.findViewById<EditText>(R.id.notesEditText).setText("Loud after the rain")
        checkin.view!!.findViewById<View>(R.id.saveButton).performClick()
        runSyncs()
        val checkIns = post("syncCheckIns", "type" to "gems")
        // Gem check-ins are keyed by gemId, while trail check-ins are keyed by trailId.
        assertEquals(listOf(2001), ids(checkIns, "gemId"))
        assertEquals("Loud after the rain", checkIns.getJSONObject(0).getString("notes"))

        EventBus.getDefault().post(GemEvent(2001, LatLng(40.0010, -105.2980)))
        shadowOf(Looper.getMainLooper()).idle()
        find<GemDetailController>(main).view!!.findViewById<View>(R.id.rateButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val rating = find<RatingController>(main)
        rating.view!!.findViewById<RatingBar>(R.id.rateBar).rating = 5f
        rating.view!!.findViewById<View>(R.id.saveButton).performClick()
        runSyncs()
        // The 5f rating arrives as the gem's score 5.
        assertEquals(5, post("syncGemRatings").getJSONObject(0).getInt("score"))
    }

    /** Runs the main looper while background work goes on, until [done] or [millis] pass. */
    private fun waitFor(millis: Long = 2_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + millis
        // A timeout does not fail the test; the caller checks afterwards. Each pass advances the
        // main looper by 20 ms and also sleeps 20 ms, so background threads can make progress.
        while (System.currentTimeMillis() < end && !done()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
        // One final idle runs any tasks posted after the last check.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** One package sync, as the Areas tab starts it, waiting for its callback. */
    private fun syncPackages() {
        val done = CountDownLatch(1)
        PackageSyncManager.syncPackages { _, _ -> done.countDown() }
        // Allows up to 20 seconds, and the assertion below fails if the callback never ran.
        waitFor(20_000) { done.count == 0L }
        assertEquals(0L, done.count)
    }

    /** The area 7001 is downloaded: the catalogue, then the selected package. */
    private fun installArea() {
        // The first sync fetches the package catalogue. Package 7001 is then marked Selected, so
        // the second sync downloads it. The area is expected to hold 4 rides.
        syncPackages()
        val realm = AppCore.openPackageRealm()
        realm.beginTransaction()
        PackageStateUtils.setState(realm.where(Package::class.java).equalTo("id", 7001).findFirst()!!, PackageState.Selected)
        realm.commitTransaction()
        realm.close()
        syncPackages()
        inRealm { realm -> assertEquals(4L, realm.where(Ride::class.java).count()) }
    }

    /**
     * Set when the test instance is created; JUnit 4 makes a new instance for each test, so each
     * ride starts at its own time.
     */
    private val rideStart = System.currentTimeMillis()

    /** A GPS fix on the device [seconds] into the ride. */
    private fun fix(seconds: Long, latitude: Double, longitude: Double) {
        val location = Location(LocationManager.GPS_PROVIDER).apply {
            // Altitude rises by one metre per second of ride. For seconds = 20 the fix time is
            // rideStart + 20000 ms, and elapsedRealtimeNanos is that value times 1,000,000.
            this.latitude = latitude; this.longitude = longitude; altitude = 1810.0 + seconds; accuracy = 5f
            time = rideStart + seconds * 1000; elapsedRealtimeNanos = time * 1_000_000
        }
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(location)
        // waitFor { false } always waits the full 2 seconds, so the fix has time to be processed
        // before the next one.
        waitFor { false }
    }

    @Test
    fun savingARideThatStartsNearAnInstalledTrailWalksTheWizardToAConditionReport() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val main = Launcher.launch()
        installArea()
        // Page 2 of the main pager is the record screen.
        main.findViewById<ViewPager>(R.id.main_view_pager).currentItem = 2
        shadowOf(Looper.getMainLooper()).idle()
        val record = find<RecordController>(main).view!!
        record.findViewById<View>(R.id.startButton).performClick()
        // The host's part of startService: the tracker service the app asked for.
        val intent = generateSequence { shadowOf(app).nextStartedService }.first { it.component!!.className == TrackerService::class.java.name }
        // startCommand runs with flags 0 and start id 1, as the first start of the service.
        val service = Robolectric.buildService(TrackerService::class.java, intent).create().startCommand(0, 1)
        waitFor { false }
        // The ride starts at the Cedar Ridge Loop trailhead.
        fix(0, 39.9950, -105.2950); fix(20, 39.9970, -105.2940); fix(40, 39.9990, -105.2925)
        record.findViewById<View>(R.id.pauseButton).performClick()
        waitFor { false }
        // The service is destroyed before Finish is pressed.
        service.destroy()
        record.findViewById<View>(R.id.finishButton).performClick()
        waitFor { record.findViewById<View>(R.id.saveLayout).visibility == View.VISIBLE }
        record.findViewById<View>(R.id.saveButton).performClick()

        // The wizard: the trails near the start, then the conditions of those chosen.
        waitFor(5_000) { walkAll(main).any { it is TrailsNearController && it.view != null } }
        assertTrue(walkAll(main).any { it is WorkflowController })
        val near = find<TrailsNearController>(main).view!!
        val list = near.findViewById<RecyclerView>(R.id.trailsRecyclerView)
        waitFor { rows(list).any { "Cedar Ridge Loop" in texts(it) } }
        // Only one trail is offered; each row's first text is its title.
        assertEquals(listOf("Cedar Ridge Loop"), rows(list).map { texts(it).first() })
        val next = near.findViewById<View>(R.id.nextButton)
        // Next stays disabled until a trail is selected.
        assertTrue(!next.isEnabled)
        rows(list).single().performClick()
        assertTrue(next.isEnabled)
        next.performClick()
        waitFor { walkAll(main).any { it is TrailConditionsController && it.view != null } }
        val report = find<TrailConditionsController>(main).view!!
        report.findViewById<View>(R.id.yellow_button).performClick()
        report.findViewById<EditText>(R.id.detailsEditText).setText("Mud below the ridge")
        report.findViewById<View>(R.id.saveButton).performClick()
        awaitWrites()

        inRealm { realm ->
            val stored = realm.where(TrailReport::class.java).findAll().single()
            assertEquals(1001, stored.trail!!.id)
            assertEquals("Mud below the ridge", stored.conditionText)
            assertEquals(TrailConditionStatus.Yellow, stored.conditionStatus)
            // The report is stored as New, because no sync has run in this test.
            assertEquals(UserItemStatus.New, stored.status)
        }
    }

    private fun walkAll(activity: android.app.Activity) =
        Launcher.routerOf(activity)!!.backstack.flatMap { walk(it.controller()) }

    /** Runs the app's scheduled job [tag] as android-job's job service does when the scheduler starts it. */
    private fun runScheduledJob(tag: String): Job.Result {
        // Waits until the app has scheduled the job, and single() requires exactly one request
        // with that tag.
        waitFor(5_000) { JobManager.instance().getAllJobRequestsForTag(tag).isNotEmpty() }
        val jobId = JobManager.instance().getAllJobRequestsForTag(tag).single().jobId
        val common = JobProxy.Common(app, JobCat("UserItemsTest"), jobId)
        val request = common.getPendingRequest(true, false)!!
        common.markStarting(request)
        var result: Job.Result? = null
        val done = CountDownLatch(1)
        // The job runs on its own thread, so the test thread can keep idling the main looper in
        // waitFor while it works.
        Thread { result = common.executeJobRequest(request, null); done.countDown() }.start()
        waitFor(20_000) { done.count == 0L }
        // Fails if the job did not finish within 20 seconds.
        return result!!
    }

    @Test
    fun theDailyJobSendsTheUsersItems() {
        inRealm { realm ->
            realm.beginTransaction()
            realm.copyToRealm(Ride().apply { id = 1002; title = "Lantern Basin Trail" })
            realm.commitTransaction()
        }
        val main = Launcher.launch()
        Utils.toggleTodoTrail(1002, app)
        awaitWrites()
        // Leaving the main screen signed in schedules the daily user sync; the services started so far are not run.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main)
        while (shadowOf(app).nextStartedService != null) continue
        assertEquals(0, post("syncToDoList", "type" to "trails").length())

        assertEquals(Job.Result.SUCCESS, runScheduledJob(UserSyncJob.getTag()))
        assertEquals(listOf(1002), post("syncToDoList", "type" to "trails").let { a -> (0 until a.length()).map { a.getInt(it) } })
        inRealm { realm -> assertEquals(UserItemStatus.Synced, realm.where(TrailLink::class.java).findAll().single().status) }
    }
}
