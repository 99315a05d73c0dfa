/*
 * End-to-end Robolectric tests of search and track recording, run against StandInServer through
 * StandInServerRule. A user is signed in before each test. The search tests reach SearchController
 * through the main tab's router and type into it, reading rows as the visible text of the
 * RecyclerView's children. The record tests start, pause and finish recordings with the record
 * tab's buttons while feeding GPS fixes through the shadow LocationManager. Robolectric records
 * service starts and stops without acting on them, so startedService and stopService create and
 * destroy TrackerService by hand. Every button that starts or stops the tracker must be followed
 * by the matching helper.
 */
package net.daldetra.android

import android.app.Activity
import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import app.model.LogEntry
import app.model.Recording
import app.model.computeAscentDescent
import app.model.getRecordingStatus
import net.daldetra.android.controller.base.LoginRequiredDialogController
import net.daldetra.android.controller.track.RecordController
import net.daldetra.apcore.NOTIFICATION_ID
import net.daldetra.apcore.TrackerNotificationActionReceiver
import net.daldetra.apcore.TrackerService
import net.daldetra.apcore.sync.SyncService
import net.daldetra.apcore.getPoints
import net.daldetra.apcore.models.RecordingStatus
import net.daldetra.apcore.models.UserItemStatus
import net.daldetra.apcore.openTrackerRealm
import org.junit.Assert.assertFalse
import org.robolectric.Robolectric
import org.robolectric.android.controller.ServiceController
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.bluelinelabs.conductor.Controller
import com.hikingproject.android.R
import net.daldetra.android.controller.MainTabController
import net.daldetra.android.controller.search.SearchController
import net.daldetra.android.controller.trail.TrailDetailController
import net.daldetra.apcore.AppConfig
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.openDataRealm
import net.daldetra.aputils.MeasurementSystem
import net.daldetra.aputils.api.OnxUser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SearchRecordTest {
    private val app get() = RuntimeEnvironment.getApplication()
    @get:Rule val standIn = StandInServerRule()
    private val server get() = standIn.server

    @Before
    fun signIn() {
        // Each test starts signed in. Tests that need a different user, or none, overwrite
        // AppConfig.user after this has run.
        AppConfig.setBuildNumber(app, 191)
        AppConfig.user = OnxUser(7L, "hiker@example.org", "Ann", "Hill", null, false, 0L, 0, false, null)
    }

    // region Search

    @Test
    fun onlineSearchListsTheServersMatchesAndASelectionShowsItOnExplore() {
        val main = Launcher.launch()
        val tabs = mainTab(main)
        // The pager is moved to page 2 before search opens, so the final check that a selection
        // lands on page 0 shows an actual change.
        tabs.view!!.findViewById<ViewPager>(R.id.main_view_pager).currentItem = 2
        val search = openSearch(main)

        type(search, "lantern path") // "path" is a synonym of the title's "Trail"
        // The row reads the trail's length, which the server sends in whole metres (1168 m).
        assertTrue(rows(search).containsAll(listOf("Lantern Basin Trail", "0.7 mi")))

        type(search, "zzyzx")
        // A query the server matches nothing for leaves the adapter empty, with not even header
        // rows.
        assertEquals(0, search.recyclerView.adapter!!.itemCount)

        type(search, "cedar loop")
        // rowView throws when no laid-out row holds the title.
        rowView(search, "Cedar Ridge Loop").performClick()
        // This is the class's own waitFor, since a member wins over the top-level one. It never
        // fails on timeout, so the asserts after it decide the outcome.
        waitFor { shown(tabs).any { it is TrailDetailController } }
        assertEquals(0, tabs.view!!.findViewById<ViewPager>(R.id.main_view_pager).currentItem)
        assertTrue(shown(tabs).none { it is SearchController })
        assertTrue(shown(tabs).any { it is TrailDetailController })
    }

    @Test
    fun offlineSearchFindsTheInstalledTrailsByTheWordsOfTheirTitlesAndBySynonyms() {
        // The area is installed before launch, so its trails are stored on the device for the
        // offline search to read.
        installArea(7001)
        val main = Launcher.launch()
        val cm = app.getSystemService(ConnectivityManager::class.java)
        // A null active network info makes the device read as offline from here on, even though
        // launch's goOnline had set validated capabilities.
        shadowOf(cm).setActiveNetworkInfo(null)
        val search = openSearch(main)
        val titles = setOf("Cedar Ridge Loop", "Lantern Basin Trail", "Spring Camp Climb", "Basin Rim Path")
        // listed keeps only the four known titles and drops headers, areas and lengths, so order
        // and repeats do not matter.
        fun listed() = rows(search).filter { it in titles }.toSet()

        // Offline header, areas header, the area Lantern Basin, trails header, the trail, offline footer.
        type(search, "lantern") { listed() == setOf("Lantern Basin Trail") && search.recyclerView.adapter!!.itemCount == 6 } // the synonyms load meanwhile
        // The until lambda only ends the wait early. These asserts are what fail if the rows never
        // settle.
        assertEquals(setOf("Lantern Basin Trail"), listed())
        assertEquals(6, search.recyclerView.adapter!!.itemCount)
        // Both words: Lantern Basin Trail holds "basin" but not "rim".
        type(search, "basin rim") { listed() == setOf("Basin Rim Path") }
        assertEquals(setOf("Basin Rim Path"), listed())
        // "bowl" is in the server's last synonym group, with "basin".
        type(search, "lantern bowl") { listed() == setOf("Lantern Basin Trail") }
        assertEquals(setOf("Lantern Basin Trail"), listed())
    }

    /**
     * The main tab lives in a child router of the first controller on the activity router's
     * backstack. first throws if no child there is a MainTabController.
     */
    private fun mainTab(main: Activity): MainTabController =
        Launcher.routerOf(main)!!.backstack.first().controller().childRouters.flatMap { it.backstack }
            .map { it.controller() }.first { it is MainTabController } as MainTabController

    private fun openSearch(main: Activity): SearchController {
        mainTab(main).toolbar.searchButton.performClick()
        idle()
        // single fails if the click opened no SearchController, or more than one.
        return shown(mainTab(main)).filterIsInstance<SearchController>().single()
    }

    /** Every controller on a backstack under [root], root first. */
    private fun shown(root: Controller): List<Controller> =
        listOf(root) + root.childRouters.flatMap { it.backstack }.flatMap { shown(it.controller()) }

    private fun type(search: SearchController, text: String, until: () -> Boolean = { false }) {
        // The default until never returns true, so a plain type call always runs the looper for
        // the full two seconds.
        search.searchEditText.setText(text)
        waitFor(done = until)
    }

    /**
     * Only children the RecyclerView has laid out are read, so rows scrolled away are missing. A
     * single row yields several strings, such as a title and a length.
     */
    private fun rows(search: SearchController): List<String> =
        (0 until search.recyclerView.childCount).flatMap { texts(search.recyclerView.getChildAt(it)) }

    private fun rowView(search: SearchController, title: String): View =
        (0 until search.recyclerView.childCount).map { search.recyclerView.getChildAt(it) }.first { title in texts(it) }

    /**
     * The check is depth first in child order. Views that are neither a TextView nor a group add
     * nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    // endregion

    // region Record

    @Test
    fun recordingTakesTheDevicesLocationsPausesFinishesAndSavesALogEntryTheSyncUploads() {
        // This replaces the user set by signIn with one that has a different id.
        AppConfig.user = OnxUser(9001L, "hiker@example.org", "Robin", "Hale", null, false, 0L, 0, false, null)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val main = Launcher.launch()
        // Launch asks for SyncService, and that intent is kept so the service can be started by
        // hand at the end. The sequence drains recorded starts up to it, throwing away earlier
        // ones, and first throws if none exists.
        val sync = generateSequence { shadowOf(app).nextStartedService }.first { it.component!!.className == SyncService::class.java.name }
        val record = recordTab(main)
        val view = record.view!!
        view.findViewById<View>(R.id.startButton).performClick()
        val service = startedService()
        assertTrue(TrackerService.running)

        // The three fixes are 15 s apart, each 0.001° further north, which is about 111 m per
        // step. That makes about 222 m in all with 25 m of climb, from 1600 to 1625, as the
        // asserts below check.
        walk(0, 40.000, 1600.0); walk(15, 40.001, 1610.0); walk(30, 40.002, 1625.0)
        val recording = AppCore.openTrackerRealm().where(Recording::class.java).findFirst()!!
        assertEquals(3, recording.getPoints()!!.size)
        assertTrue(recording.distance > 200f)
        assertEquals(25f, recording.computeAscentDescent()[0], 0.5f)
        // About 222 m, in the default imperial units.
        assertEquals("0.1mi", view.findViewById<TextView>(R.id.distanceTextView).text.toString())
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.pauseButton).visibility)

        view.findViewById<View>(R.id.pauseButton).performClick()
        // The pause asks for the service to stop, and stopService destroys it. The fix at 45 s
        // therefore reaches no running tracker, and the point count stays at 3.
        stopService(service)
        walk(45, 40.003, 1640.0)
        assertEquals(3, AppCore.openTrackerRealm().where(Recording::class.java).findFirst()!!.getPoints()!!.size)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.finishButton).visibility)

        view.findViewById<View>(R.id.finishButton).performClick()
        waitFor { view.findViewById<View>(R.id.saveLayout).visibility == View.VISIBLE }
        view.findViewById<View>(R.id.saveButton).performClick()
        // A probe that is never true simply runs the looper for two seconds, so the save's
        // background work can finish.
        waitFor { false }
        // single requires exactly one saved entry, and the recording must be gone from the tracker
        // realm afterwards.
        val saved = AppCore.openDataRealm().where(LogEntry::class.java).findAll().single()
        assertEquals(UserItemStatus.New, saved.status)
        assertTrue(saved.seconds > 200)
        assertEquals(0L, AppCore.openTrackerRealm().where(Recording::class.java).count())

        // The user-item sync the main screen asks for on resume uploads it to the server.
        Robolectric.buildService(SyncService::class.java, sync).create().startCommand(0, 1)
        // For this class's waitFor, 10_000 is milliseconds, which gives the upload ten seconds.
        waitFor(10_000) { AppCore.openDataRealm().where(LogEntry::class.java).findAll().any { it.status == UserItemStatus.Synced } }
        val uploaded = AppCore.openDataRealm().where(LogEntry::class.java).findAll().single { it.status == UserItemStatus.Synced }
        assertEquals(saved.title, uploaded.title)
        assertTrue(uploaded.id > 0)
    }

    @Test
    fun theTabAndTheNotificationShowTheDistanceInTheChosenUnitsAndItsTimeGoesOnAfterAResume() {
        // Metric is chosen before launch, so both the tab and the notification format in km.
        AppConfig.measurementSystem = MeasurementSystem.Metric
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val view = recordTab(Launcher.launch()).view!!
        view.findViewById<View>(R.id.startButton).performClick()
        var service = startedService()
        // Fixes newer than those of another recording in this process, which the app still holds.
        walk(100, 40.000, 1600.0); walk(130, 40.003, 1600.0)
        // About 334 m.
        assertEquals("0.3km", view.findViewById<TextView>(R.id.distanceTextView).text.toString())
        // The >= compares strings. With text that begins "Time: hh:mm:ss", zero-padded fields make
        // string order follow time order. Four seconds allows several notification updates to
        // arrive.
        waitFor(4_000) { notificationText().endsWith("Distance: 0.3km") && notificationText() >= "Time: 00:00:03" }
        assertTrue(notificationText().endsWith("Distance: 0.3km"))
        // The text from before the pause is kept, so the resumed service can be shown to count on
        // from it.
        val beforePause = notificationText()

        view.findViewById<View>(R.id.pauseButton).performClick()
        // The stop must be handled before the resume, so that the next startedService finds the
        // new start request rather than the old one.
        stopService(service)
        view.findViewById<View>(R.id.resumeButton).performClick()
        service = startedService()
        // The resumed notification counts on from the time recorded before the pause.
        assertTrue(notificationText() > beforePause)
        assertTrue(notificationText().endsWith("Distance: 0.3km"))
        view.findViewById<View>(R.id.pauseButton).performClick()
        // Every started tracker is destroyed before the test ends, which leaves
        // TrackerService.running false.
        stopService(service)
    }

    /**
     * The result is empty when no notification with NOTIFICATION_ID is posted or it has no text,
     * so the string checks fail rather than throw.
     */
    private fun notificationText(): String = shadowOf(app.getSystemService(NotificationManager::class.java))
        .getNotification(NOTIFICATION_ID)?.extras?.getCharSequence(Notification.EXTRA_TEXT)?.toString().orEmpty()

    @Test
    fun theNotificationsPauseActionStopsTheService() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val main = Launcher.launch()
        recordTab(main).view!!.findViewById<View>(R.id.startButton).performClick()
        val service = startedService()
        // The receiver is called directly with an empty Intent. The stopService assert then shows
        // that this receiver alone paused the recording and asked for the stop.
        TrackerNotificationActionReceiver().onReceive(app, Intent())
        stopService(service)
        assertEquals(RecordingStatus.Paused, AppCore.openTrackerRealm().where(Recording::class.java).findFirst()!!.getRecordingStatus())
    }

    @Test
    fun aSignedOutStartAsksForALoginAndStartsNoService() {
        AppConfig.user = null
        // Signed out, launch lands on a welcome activity. Each skip click starts the next
        // activity, which follow builds.
        val welcome = Launcher.launch()
        welcome.findViewById<View>(R.id.skipButton).performClick()
        val location = Launcher.follow(welcome)
        location.findViewById<View>(R.id.skipButton).performClick()
        val main = Launcher.follow(location)
        recordTab(main).view!!.findViewById<View>(R.id.startButton).performClick()
        waitFor { false }
        assertTrue(shown(Launcher.routerOf(main)!!.backstack.first().controller()).any { it is LoginRequiredDialogController })
        // Draining every recorded service start and finding none for TrackerService shows that the
        // click started no tracker.
        assertTrue(generateSequence { shadowOf(app).nextStartedService }.none { it.component!!.className == TrackerService::class.java.name })
    }

    private fun recordTab(main: Activity): RecordController {
        val tabs = mainTab(main)
        tabs.view!!.findViewById<ViewPager>(R.id.main_view_pager).currentItem = 2
        idle()
        // single fails unless exactly one RecordController is in the tab's tree after the page
        // change.
        return shown(tabs).filterIsInstance<RecordController>().single()
    }

    /** The host's part of startService: creates the service the app asked for. */
    private fun startedService(): ServiceController<TrackerService> {
        // Recorded starts are taken until the first one for TrackerService. startCommand(0, 1)
        // passes flags 0 and start id 1.
        val intent = generateSequence { shadowOf(app).nextStartedService }
            .first { it.component!!.className == TrackerService::class.java.name }
        val service = Robolectric.buildService(TrackerService::class.java, intent).create().startCommand(0, 1)
        waitFor { false }
        return service
    }

    /** The host's part of stopService: the app asked to stop it, so it is destroyed. */
    private fun stopService(service: ServiceController<TrackerService>) {
        // any drains recorded stops until it finds one for TrackerService, and the test fails if
        // the app never asked for that stop.
        assertTrue(generateSequence { shadowOf(app).nextStoppedService }.any { it.component!!.className == TrackerService::class.java.name })
        service.destroy()
        // The service's destroy must clear TrackerService.running.
        assertFalse(TrackerService.running)
        idle()
    }

    /** A GPS fix [seconds] into the walk, going north. */
    private fun walk(seconds: Long, latitude: Double, altitude: Double) {
        val location = Location(LocationManager.GPS_PROVIDER).apply {
            this.latitude = latitude; longitude = -105.29; this.altitude = altitude; accuracy = 5f
            // The fix time is start plus the offset, and elapsedRealtimeNanos is that time in
            // nanoseconds. For example, 15 gives start + 15 000 ms.
            time = start + seconds * 1000; elapsedRealtimeNanos = time * 1_000_000
        }
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(location)
        waitFor { false }
    }

    /**
     * start is read when the test instance is created, so every test's fixes are later than those
     * of any earlier test in the same process.
     */
    private val start = System.currentTimeMillis()

    // endregion

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper while background work finishes, until [done] or [millis] pass. */
    private fun waitFor(millis: Long = 2_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + millis
        // done is checked before each pass, so a condition that is already true skips the loop.
        // Each pass moves the looper clock on 20 ms and sleeps 20 ms of wall time for other
        // threads. Reaching the deadline ends the loop without failing.
        while (System.currentTimeMillis() < end && !done()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
        // A last idle runs whatever became due during the final sleep.
        idle()
    }
}
