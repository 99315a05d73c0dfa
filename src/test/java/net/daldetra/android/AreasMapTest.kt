/*
 * Checks the area download feature end to end against the server that StandInServerRule provides:
 * the package sync that fetches the area catalogue and installs a selected area's trails and gems
 * into the data Realm, the Areas tab's download, go-to, update and delete buttons, the Explore
 * map's install panel, the weekly sync job, and a download the server refuses. Tests reach the UI
 * by walking Conductor's router backstacks and view trees, and they read results back from the
 * package and data Realms, opening and closing their own instance for every read. Sync callbacks
 * and UI updates only happen once main-looper work runs, so every wait idles that looper while it
 * polls, and it fails with "timed out" after its limit.
 */
package net.daldetra.android

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.bluelinelabs.conductor.Controller
import com.google.android.material.tabs.TabLayout
import com.hikingproject.android.R
import net.daldetra.android.controller.area.AreasController
import app.model.Gem
import app.model.Package
import app.model.PackageRef
import app.model.Photo
import app.model.Ride
import app.model.Spot
import app.model.Track
import android.content.Intent
import android.os.BatteryManager
import android.os.PowerManager
import android.widget.Button
import com.evernote.android.job.Job
import com.evernote.android.job.JobManager
import com.evernote.android.job.JobProxy
import com.evernote.android.job.util.JobCat
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import net.daldetra.android.controller.area.MapInstallAreaController
import net.daldetra.android.widget.PopupLayout
import android.graphics.Rect
import net.daldetra.aputils.models.PackageStatus
import net.daldetra.apcore.sync.packagesync.PackageProgress
import net.daldetra.aputils.api.OnxUser
import net.daldetra.aputils.models.PackageState
import net.daldetra.apcore.AppConfig
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.openDataRealm
import net.daldetra.apcore.openPackageRealm
import net.daldetra.apcore.sync.SyncService
import net.daldetra.apcore.sync.packagesync.PackageSyncFinishedEvent
import net.daldetra.apcore.sync.packagesync.PackageSyncManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import utils.PackageStateUtils
import java.util.Date
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AreasMapTest {
    private val app get() = RuntimeEnvironment.getApplication()
    @get:Rule val standIn = StandInServerRule()
    /**
     * A getter, so the server is read from the rule only while a test runs, never when the class
     * is built.
     */
    private val server get() = standIn.server

    @Before
    fun signIn() {
        // Every test starts from build 191; the two that need the launch to count as an upgrade
        // from an older build lower it to 180 before launching.
        AppConfig.setBuildNumber(app, 191)
        // Every test runs with this user set in AppConfig as the signed-in user.
        AppConfig.user = OnxUser(9001L, "hiker@example.org", "Robin", "Hale", null, false, 0L, 0, true, null)
    }


    /** Runs syncPackages and waits for its callback, keeping the main looper going. */
    private fun sync(): Pair<Int, List<Exception>> {
        val done = CountDownLatch(1)
        var result: Pair<Int, List<Exception>>? = null
        // The callback writes result and then opens the latch; result is read only after the latch
        // reaches zero, so the write has happened.
        PackageSyncManager.syncPackages { count, errors -> result = count to errors.toList(); done.countDown() }
        // The callback arrives only after posted main-looper work runs, so a plain latch.await
        // here could hang; awaitOnMain idles the looper between short waits.
        awaitOnMain(done)
        // first is the count the callback reports: 0 in these tests when only the catalogue is
        // fetched, 1 once area 7001 is selected and gets installed.
        return result!!
    }

    private fun awaitOnMain(latch: CountDownLatch, seconds: Int = 20) {
        // seconds * 1000 is Int arithmetic added to a Long: the default 20 gives a 20,000 ms
        // deadline, runScheduledJob's 30 gives 30,000 ms.
        val end = System.currentTimeMillis() + seconds * 1000
        while (latch.count > 0 && System.currentTimeMillis() < end) {
            // idle runs everything already due on the main looper; the 20 ms await then gives
            // other threads time and returns early if the latch opens.
            shadowOf(Looper.getMainLooper()).idle()
            latch.await(20, TimeUnit.MILLISECONDS)
        }
        // Reached on success or at the deadline; a latch still above zero fails the test here.
        assertEquals("timed out", 0L, latch.count)
    }

    private fun setState(id: Int, state: PackageState) {
        val realm = AppCore.openPackageRealm()
        realm.beginTransaction()
        // The package row must already exist from a catalogue sync, or findFirst returns null and
        // !! throws; the change runs in its own transaction.
        PackageStateUtils.setState(realm.where(Package::class.java).equalTo("id", id).findFirst()!!, state)
        realm.commitTransaction()
        realm.close()
    }

    private fun count(type: Class<out io.realm.RealmModel>): Long {
        val realm = AppCore.openDataRealm()
        // Only a number leaves the block, so the Realm can be closed right after counting.
        return realm.where(type).count().also { realm.close() }
    }


    /** Keeps the main looper going until [done] holds or [seconds] pass. */
    private fun waitUntil(seconds: Int = 20, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        // Unlike awaitOnMain, the condition is polled, with a 20 ms sleep between passes of the
        // looper.
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // done is evaluated once more for the assert, so a condition that became true on the last
        // pass still counts.
        assertTrue("timed out", done())
    }

    /** Every controller of the activity, child routers included. */
    private fun controllers(activity: Activity): List<Controller> {
        val all = mutableListOf<Controller>()
        // Depth-first, each controller before those in its child routers, and each backstack from
        // bottom to top; find returns the first match in this order.
        fun walk(c: Controller) { all.add(c); c.childRouters.flatMap { it.backstack }.forEach { walk(it.controller()) } }
        Launcher.routerOf(activity)!!.backstack.forEach { walk(it.controller()) }
        return all
    }

    private inline fun <reified T : Controller> find(activity: Activity): T =
        controllers(activity).filterIsInstance<T>().first()

    /**
     * Lists a view and all its descendants, parent first. row treats only direct children of a
     * RecyclerView as rows, and requires a TextView whose whole text equals the title plus a view
     * with the id that isShown, meaning it and its ancestors are visible; so a row's download and
     * delete buttons are told apart by which one is showing.
     */
    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /** The list row titled [title] that shows a view with [id]. */
    private fun row(root: View, title: String, id: Int): View? = views(root).filter { it.parent is RecyclerView }
        .firstOrNull { row -> views(row).any { it is TextView && it.text.toString() == title } && views(row).any { it.id == id && it.isShown } }

    /** The shown view with [id] inside the row titled [title]. */
    private fun rowButton(root: View, title: String, id: Int): View? =
        row(root, title, id)?.let { row -> views(row).first { it.id == id && it.isShown } }

    /** Runs the sync requests the app started, as Android runs a started IntentService. */
    private fun runStartedSyncs() {
        while (true) {
            // The loop ends when no started service is left; services of other classes are taken
            // off the queue and dropped.
            val intent = shadowOf(app).nextStartedService ?: return
            if (intent.component?.className == SyncService::class.java.name) {
                // Each SyncService intent gets a new service that is created and then given
                // onStartCommand with flags 0 and start id 1.
                Robolectric.buildService(SyncService::class.java, intent).create().startCommand(0, 1)
            }
        }
    }

    private fun rideCount() = count(Ride::class.java)

    private fun installedDate(id: Int): java.util.Date? {
        val realm = AppCore.openPackageRealm()
        // The date is read before close, because a managed Realm object can no longer be read once
        // its Realm is closed; null means the package is missing or not installed.
        return realm.where(Package::class.java).equalTo("id", id).findFirst()?.installDate.also { realm.close() }
    }

    @Test
    fun packageSyncInstallsTheSelectedAreaIntoTheDataRealm() {
        Launcher.launch()
        // The catalogue comes from getPackageList; nothing is selected yet, so nothing installs.
        assertEquals(0, sync().first)
        val pkgRealm = AppCore.openPackageRealm()
        // After the catalogue sync the package row exists with its server title, though nothing of
        // it is installed yet.
        assertEquals("Cedar Hollow", pkgRealm.where(Package::class.java).equalTo("id", 7001).findFirst()!!.title)
        pkgRealm.close()

        setState(7001, PackageState.Selected)
        val finished = CountDownLatch(1)
        val listener = object {
            @Subscribe fun on(e: PackageSyncFinishedEvent) { finished.countDown() }
        }
        // Registered before the sync starts, so a finished event posted during the sync is not
        // missed.
        EventBus.getDefault().register(listener)
        val (count, errors) = sync()
        assertEquals(1, count)
        assertEquals(emptyList<Exception>(), errors)
        // The finish event may come after the callback, so it gets up to five more seconds of its
        // own.
        assertTrue(finished.await(5, java.util.concurrent.TimeUnit.SECONDS))
        EventBus.getDefault().unregister(listener)
        // Area 7001 on the server brings four rides and two gems into the data Realm.
        assertEquals(4L, count(Ride::class.java))
        assertEquals(2L, count(Gem::class.java))
        val realm = AppCore.openPackageRealm()
        assertTrue(realm.where(Package::class.java).equalTo("id", 7001).findFirst()!!.installDate != null)
        realm.close()
    }

    @Test
    fun areasTabListsDownloadsGoesToAndDeletesAnArea() {
        // An upgrade from an older build starts the package sync, which fetches the catalogue.
        AppConfig.setBuildNumber(app, 180)
        // With build 180 the launch counts as an upgrade, which starts the package sync as a
        // service.
        val main = Launcher.launch()
        // Tab 1 is the Areas tab.
        main.findViewById<TabLayout>(R.id.main_tab_layout).getTabAt(1)!!.select()
        waitUntil { controllers(main).any { it is AreasController && it.view != null } }
        val areas = find<AreasController>(main).view!!
        // The upgrade's SyncService was only started, not run; running it here is what fills the
        // list with the catalogue.
        runStartedSyncs()
        // The catalogue from getPackageList reaches the list; the area offers a download.
        waitUntil { rowButton(areas, "Cedar Hollow", R.id.downloadAreaButton) != null }
        rowButton(areas, "Cedar Hollow", R.id.downloadAreaButton)!!.performClick()
        // Both must hold: the four rides are in the data Realm and the row has switched from
        // download to delete.
        waitUntil { rideCount() == 4L && rowButton(areas, "Cedar Hollow", R.id.deleteButton) != null }
        assertTrue(installedDate(7001) != null)

        // A tap on the installed area goes to it on the map (PackageEvent -> Explore tab).
        row(areas, "Cedar Hollow", R.id.deleteButton)!!.performClick()
        // Page 0 of the main pager is the Explore tab.
        waitUntil { main.findViewById<ViewPager>(R.id.main_view_pager).currentItem == 0 }

        main.findViewById<TabLayout>(R.id.main_tab_layout).getTabAt(1)!!.select()
        // The same areas view is searched again after coming back to the tab.
        waitUntil { rowButton(areas, "Cedar Hollow", R.id.deleteButton) != null }
        // Trail 1001 also lies in a neighbouring area the user keeps, so it is no orphan.
        inData { realm -> realm.where(Ride::class.java).equalTo("id", 1001).findFirst()!!.packages.add(PackageRef().apply { id = 7002 }) }
        // The extra link to 7002 is added before the delete, so ride 1001 survives the orphan
        // removal.
        rowButton(areas, "Cedar Hollow", R.id.deleteButton)!!.performClick()
        // Delete unlinks the area's items; the orphan removal then deletes those left with no area.
        waitUntil { rideCount() == 1L && count(Gem::class.java) == 0L && count(Photo::class.java) == 0L }
        // Spots and tracks are removed along with the rides, gems and photos.
        assertEquals(0L, count(Spot::class.java))
        assertEquals(0L, count(Track::class.java))
        // Ride 1001 survives with only its 7002 link, so the delete took just the deleted area's
        // link off it.
        inData { realm -> assertEquals(listOf(7002), realm.where(Ride::class.java).findAll().single { it.id == 1001 }.packages.map { it.id }) }
        waitUntil { rowButton(areas, "Cedar Hollow", R.id.downloadAreaButton) != null }
        // Deleting also clears the package's install date.
        assertNull(installedDate(7001))
    }

    private fun inData(block: (io.realm.Realm) -> Unit) {
        val realm = AppCore.openDataRealm()
        realm.beginTransaction()
        // The transaction is committed and the Realm closed even when block throws, and the
        // exception still reaches the test.
        try { block(realm) } finally { realm.commitTransaction(); realm.close() }
    }

    /** Lays a list out tall enough to hold all its rows. */
    private fun layOut(list: RecyclerView) {
        // Measured and laid out at exactly 1080 by 8000 pixels; callers then pick rows by child
        // index, which needs this layout first.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 8000)
    }

    /** The user moves the Explore map onto the area, where no trail is installed yet: the panel that offers it. */
    private fun offeredArea(main: Activity): RecyclerView {
        // The catalogue sync must run first, since the panel offers an area from the package
        // Realm.
        assertEquals(0, sync().first) // the catalogue
        val map = main.findViewById<net.daldetra.android.map.MapView>(R.id.homeMapView)
        waitUntil { map.googleMap != null }
        // A camera move, not a tap, is what the panel reacts to; these coordinates at zoom 12 are
        // expected to bring Cedar Hollow's offer up.
        map.googleMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(40.01, -105.29), 12f))
        waitUntil { controllers(main).any { it is MapInstallAreaController && it.view != null } }
        val list = find<MapInstallAreaController>(main).recyclerView
        // Both the offered rows and the slide of the panel into view are awaited.
        waitUntil { list.adapter!!.itemCount > 0 && panelInView(main) }
        return list
    }

    /** Whether the Explore tab's sliding panel is in view, after a frame of its slide. */
    private fun panelInView(main: Activity): Boolean {
        drawFrame(main)
        // getGlobalVisibleRect returns false when no part of the container is visible on screen.
        return main.findViewById<View>(R.id.homePanelContainer).getGlobalVisibleRect(Rect())
    }

    @Test
    fun theMapOffersTheAreaUnderItInstallsItFromThereAndGoesToIt() {
        val main = Launcher.launch()
        val list = offeredArea(main)
        // The list is laid out again on every call, since its rows change as the install goes on.
        fun dialog(): View { layOut(list); return list.getChildAt(0) }
        waitUntil { dialog().findViewById<TextView>(R.id.titleTextView).text == "Cedar Hollow" }
        // "All areas" shows the Areas tab; the user comes back to the map.
        list.getChildAt(1).findViewById<View>(R.id.allAreasButton).performClick()
        // Page 1 of the main pager is the Areas tab.
        waitUntil { main.findViewById<ViewPager>(R.id.main_view_pager).currentItem == 1 }
        main.findViewById<TabLayout>(R.id.main_tab_layout).getTabAt(0)!!.select()
        val action = dialog().findViewById<Button>(R.id.actionButton)
        // Before the install, the action button names the area it will download.
        assertEquals("Download all of Cedar Hollow", action.text.toString())
        action.performClick()
        waitUntil { rideCount() == 4L && installedDate(7001) != null }
        assertEquals(2L, count(Gem::class.java))
        // After the install the same row's title turns to "Download Complete" and the action
        // offers to explore the area.
        waitUntil { dialog().findViewById<TextView>(R.id.titleTextView).text == "Download Complete" }
        assertEquals("Explore Cedar Hollow", dialog().findViewById<Button>(R.id.actionButton).text.toString())
        // Moved away, "Explore" brings the area into view and closes the panel.
        val map = main.findViewById<net.daldetra.android.map.MapView>(R.id.homeMapView).googleMap!!
        // The camera is moved well away from the area, so the check below can only pass if Explore
        // moves it back.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(41.0, -107.0), 12f))
        dialog().findViewById<Button>(R.id.actionButton).performClick()
        // Passes only when the camera shows a point of the area and the panel has left the screen.
        waitUntil { map.projection.visibleRegion.latLngBounds.contains(LatLng(40.0, -105.3)) && !panelInView(main) }
    }

    @Test
    fun theInstallPanelsCloseButtonClosesIt() {
        val main = Launcher.launch()
        val list = offeredArea(main)
        layOut(list)
        // The panel's row is child 0 after the layout; its PopupLayout exposes the close button.
        list.getChildAt(0).findViewById<PopupLayout>(R.id.dialog).closeButton.performClick()
        waitUntil { !panelInView(main) }
        // The next Back is not taken for a panel: it leaves the map.
        pressBack(main)
        // isFinishing shows that Back finished the main activity instead of closing a panel.
        assertTrue(main.isFinishing)
    }

    @Test
    fun aNewerBuildOnTheServerIsReinstalledByTheNextSync() {
        Launcher.launch()
        // The first sync only fetches the catalogue; its result is not needed.
        sync()
        setState(7001, PackageState.Selected)
        assertEquals(1, sync().first)
        // The install date is the package's build date, which the server gives in seconds, times
        // 1000: 1,700,000,000 s becomes Date(1,700,000,000,000 ms).
        assertEquals(Date(1_700_000_000_000L), installedDate(7001))

        // The server publishes a newer build; a day later the sync fetches the catalogue again.
        server.data.packages.single().buildDate = 1_750_000_000L
        // 25 × 3,600,000 ms is 25 hours, past the one-day mark, so this sync fetches the catalogue
        // again and finds the newer build.
        AppConfig.setLastPackageCacheDate(Date(System.currentTimeMillis() - 25 * 3_600_000L))
        val progress = java.util.concurrent.atomic.AtomicInteger()
        val listener = object {
            @Subscribe fun on(e: PackageProgress) { progress.incrementAndGet() }
        }
        EventBus.getDefault().register(listener)
        val (count, errors) = sync()
        EventBus.getDefault().unregister(listener)
        assertEquals(1, count)
        assertEquals(emptyList<Exception>(), errors)
        // PackageProgress events are only counted while the listener is registered around this
        // sync, so a positive count shows this sync downloaded the package again.
        assertTrue("the package was downloaded again", progress.get() > 0)
        // The same seconds-to-milliseconds rule applied to the new build date 1,750,000,000.
        assertEquals(Date(1_750_000_000_000L), installedDate(7001))
        assertEquals(4L, rideCount())
        assertEquals(2L, count(Gem::class.java))
        // The reinstall keeps every ride linked to area 7001.
        inData { realm -> assertTrue(realm.where(Ride::class.java).findAll().all { r -> r.packages.any { it.id == 7001 } }) }
        // Up to date now: the next sync has nothing to do.
        assertEquals(0, sync().first)
    }

    @Test
    fun updateOnTheAreasTabInstallsTheNewerBuildAtOnce() {
        installArea(7001)
        // The server publishes a newer build, in which trail 1003 is a connector.
        server.data.packages.single().buildDate = 1_750_000_000L
        // segment = 1 marks trail 1003 as a connector in the newer build, so the update can be
        // seen in the data Realm.
        server.data.trails.single { it.id == 1003 }.segment = 1
        val main = Launcher.launch()
        main.findViewById<TabLayout>(R.id.main_tab_layout).getTabAt(1)!!.select()
        waitUntil { controllers(main).any { it is AreasController && it.view != null } }
        val areas = find<AreasController>(main).view!!
        waitUntil { rowButton(areas, "Cedar Hollow", R.id.updateButton) != null }
        // The update installs at once, without waiting for a sync, as the test name says.
        rowButton(areas, "Cedar Hollow", R.id.updateButton)!!.performClick()
        // A new Realm is opened on each poll and closed by use; !! fails the test if ride 1003 is
        // missing.
        waitUntil { AppCore.openDataRealm().use { it.where(Ride::class.java).equalTo("id", 1003).findFirst()!!.synced } }
        waitUntil { rowButton(areas, "Cedar Hollow", R.id.deleteButton) != null }
        // The update leaves the area's four rides in place.
        assertEquals(4L, rideCount())
    }

    /** Runs the app's scheduled job [tag] as android-job's job service does when the scheduler starts it. */
    private fun runScheduledJob(tag: String): Job.Result {
        waitUntil { JobManager.instance().getAllJobRequestsForTag(tag).isNotEmpty() }
        // single fails unless exactly one request for the tag is scheduled.
        val jobId = JobManager.instance().getAllJobRequestsForTag(tag).single().jobId
        val common = JobProxy.Common(app, JobCat("AreasMapTest"), jobId)
        // A periodic job that has just finished waits two seconds before it may run again.
        val request = waitFor { common.getPendingRequest(true, false) }
        common.markStarting(request)
        var result: Job.Result? = null
        val done = CountDownLatch(1)
        // executeJobRequest blocks until the job is done while the job needs the main looper, so
        // it runs on its own thread and awaitOnMain keeps the looper going; result is read only
        // after the latch opens.
        Thread { result = common.executeJobRequest(request, null); done.countDown() }.start()
        // The job gets 30 seconds, longer than the default 20.
        awaitOnMain(done, 30)
        return result!!
    }

    @Test
    fun theWeeklyJobRunsThePackageSync() {
        Launcher.launch()
        sync() // the catalogue
        // The package sync job only installs what is selected, so area 7001 is selected after the
        // catalogue sync.
        setState(7001, PackageState.Selected)
        // The job asks for a charging, idle device on a network.
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC)
            .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100))
        // A non-interactive power manager is how this test makes the device count as idle.
        shadowOf(app.getSystemService(PowerManager::class.java)).setIsInteractive(false)
        // A download the server refuses fails the run, every time; the next run tries again.
        server.failingPackages.add(7001)
        // Eight runs in a row all fail while the server refuses the download, and a failed run
        // does not stop the job from being scheduled again.
        repeat(8) { assertEquals(Job.Result.FAILURE, runScheduledJob(PackageSyncJob.getTag())) }
        server.failingPackages.clear()
        // Once the server serves the package again, the next run succeeds and installs the area.
        assertEquals(Job.Result.SUCCESS, runScheduledJob(PackageSyncJob.getTag()))
        assertEquals(4L, rideCount())
        assertEquals(2L, count(Gem::class.java))
        assertTrue(installedDate(7001) != null)
    }

    @Test
    fun aDownloadTheServerAnswersWithAnErrorShowsTheInstallError() {
        // The server is made to refuse area 7001 before launch, so the upgrade sync still fetches
        // the catalogue but the download fails.
        server.failingPackages.add(7001)
        AppConfig.setBuildNumber(app, 180)
        val main = Launcher.launch()
        main.findViewById<TabLayout>(R.id.main_tab_layout).getTabAt(1)!!.select()
        waitUntil { controllers(main).any { it is AreasController && it.view != null } }
        val areas = find<AreasController>(main).view!!
        // The started upgrade sync has to be run here, as in the download test, before the list
        // shows the area.
        runStartedSyncs()
        waitUntil { rowButton(areas, "Cedar Hollow", R.id.downloadAreaButton) != null }
        rowButton(areas, "Cedar Hollow", R.id.downloadAreaButton)!!.performClick()
        // The row is found by its shown status view, and null is returned while that view is
        // hidden.
        fun status() = row(areas, "Cedar Hollow", R.id.statusTextView)?.findViewById<TextView>(R.id.statusTextView)?.text?.toString()
        waitUntil { status() == "Error installing area" }
        // The area is still offered for download, and nothing was installed.
        assertTrue(rowButton(areas, "Cedar Hollow", R.id.downloadAreaButton) != null)
        assertEquals(0L, rideCount())
        assertNull(installedDate(7001))
        val realm = AppCore.openPackageRealm()
        // The package's stored status is Errored, which is what the row's status text reflects.
        assertEquals(PackageStatus.Errored, PackageStateUtils.getStatus(realm.where(Package::class.java).equalTo("id", 7001).findFirst()!!))
        realm.close()
    }
}
