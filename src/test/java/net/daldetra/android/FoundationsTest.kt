/*
 * Robolectric tests cover the layer beneath the screens: Realm storage and package links, the
 * migration that writes cached packages over stored ones, area removal and orphan cleanup. They
 * also follow the path from a device fix through first launch to an installed area whose gems are
 * on the map, with the sync jobs scheduled. A user is signed in before each test, and a no-op
 * TaskListener lets the sync tasks run directly. waitFor here spins the main looper in 20 ms steps
 * and fails on timeout; find walks the Conductor router tree.
 */
package net.daldetra.android

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import androidx.test.platform.app.InstrumentationRegistry
import app.download.BaseTask
import app.download.TaskListener
import app.model.Gem
import app.model.Package
import app.model.PackageRef
import app.model.Ride
import app.model.Track
import cache.PackageCache
import com.bluelinelabs.conductor.Controller
import com.evernote.android.job.JobManager
import com.hikingproject.android.R
import net.daldetra.android.activity.SetupListener
import net.daldetra.android.activity.UpgradeTask
import net.daldetra.android.controller.FirstLaunchController
import net.daldetra.android.controller.home.HomeController
import net.daldetra.android.map.MapView
import net.daldetra.apcore.AppConfig
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.openDataRealm
import net.daldetra.apcore.openPackageRealm
import net.daldetra.apcore.sync.packagesync.OrphanRemovalTask
import net.daldetra.apcore.sync.packagesync.SyncPackage
import net.daldetra.aputils.api.OnxUser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Date
import java.util.concurrent.CountDownLatch

/** The foundations every job stands on: the realm, the map and location, and the job scheduler. */
@RunWith(RobolectricTestRunner::class)
class FoundationsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    @get:Rule val standIn = StandInServerRule()
    private val server get() = standIn.server

    @Before
    fun signIn() {
        // Runs before each test; the user sync scheduled at the end of the map test needs a user
        // to be set.
        AppConfig.user = OnxUser(9001L, "hiker@example.org", "Robin", "Hale")
    }

    /**
     * isCancelled always returns false, so tasks run to completion.
     */
    private val noListener = object : TaskListener {
        override fun onTaskStart(task: BaseTask) {}
        override fun onTaskComplete(task: BaseTask, exception: Exception?) {}
        override fun onTaskProgress(p: Float, task: BaseTask) {}
        override fun isCancelled() = false
    }

    /**
     * Only the id is set, which is the field the "packages.id" queries match.
     */
    private fun ref(id: Int) = PackageRef().apply { this.id = id }

    @Test
    fun realmStoresQueriesThroughPackageLinksUpdatesByKeyAndRemovesAnAreasContent() {
        AppCore.openPackageRealm().use { r ->
            r.beginTransaction()
            // installDate is set, so the package counts as installed until its content is removed.
            r.copyToRealm(Package().apply { id = 7001; title = "Cedar"; installDate = Date() })
            r.commitTransaction()
        }
        AppCore.openDataRealm().use { r ->
            r.beginTransaction()
            r.insertOrUpdate(Ride().apply { id = 1; packages.add(ref(7001)) })
            // Ride 2 is linked to both 7001 and 7002, so removing 7001 leaves it held by 7002.
            r.insertOrUpdate(Ride().apply { id = 2; packages.add(ref(7001)); packages.add(ref(7002)) })
            r.insertOrUpdate(Gem().apply { id = 3; packages.add(ref(7001)) })
            r.insertOrUpdate(Track().apply { id = "s-9"; packages.add(ref(7002)) })
            r.commitTransaction()
            // The query follows the links: rides 1 and 2 both hold 7001.
            assertEquals(setOf(1, 2), r.where(Ride::class.java).equalTo("packages.id", 7001).findAll().map { it.id }.toSet())
        }
        // An older build's cached catalogue is written over the stored package by its key.
        PackageCache.packages.add(Package().apply { id = 7001; title = "Cedar Hollow"; installDate = Date() })
        UpgradeTask(app, object : SetupListener {
            override fun onSetupComplete() {}
            override fun onError(t: Throwable) {}
        }).migrateDatabases()
        // A single title means the cached package replaced the stored row by id 7001 rather than
        // adding a second row.
        AppCore.openPackageRealm().use { r ->
            assertEquals(listOf("Cedar Hollow"), r.where(Package::class.java).findAll().map { it.title })
        }

        // Removing the area unlinks its content ("packages.id") and clears its install date;
        // orphan removal then deletes what no area holds, and symbols with "-" ids.
        SyncPackage(7001, CountDownLatch(1), noListener).removeContent()
        // The package row stays; only its installDate is cleared.
        AppCore.openPackageRealm().use { r -> assertNull(r.where(Package::class.java).findFirst()!!.installDate) }
        // Afterwards ride 1 and gem 3, held by no area, are deleted, and ride 2 keeps 7002; track
        // "s-9" is deleted despite its 7002 link.
        OrphanRemovalTask(CountDownLatch(1), noListener).removeOrphanedObjects()
        AppCore.openDataRealm().use { r ->
            assertEquals(listOf(2), r.where(Ride::class.java).findAll().map { it.id })
            assertEquals(listOf(7002), r.where(Ride::class.java).findFirst()!!.packages.map { it.id })
            assertEquals(0L, r.where(Gem::class.java).count() + r.where(Track::class.java).count())
        }
    }

    /** Runs the main looper until [done] holds or [seconds] pass. */
    private fun waitFor(seconds: Int = 20, done: () -> Boolean) {
        // With the default of 20 seconds, the deadline is 20000 ms ahead.
        val end = System.currentTimeMillis() + seconds * 1000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // Fails with "timed out" when the deadline passed before done held.
        assertTrue("timed out", done())
    }

    /**
     * Depth first over each child router's backstack.
     */
    private fun controllers(c: Controller): List<Controller> =
        listOf(c) + c.childRouters.flatMap { r -> r.backstack.flatMap { controllers(it.controller()) } }

    /**
     * Returns null until such a controller has been pushed; lastOrNull picks the one latest in the
     * walk order.
     */
    private inline fun <reified T : Controller> find(activity: android.app.Activity): T? =
        Launcher.routerOf(activity)!!.backstack.flatMap { controllers(it.controller()) }.filterIsInstance<T>().lastOrNull()

    @Test
    fun exploreMapTakesTheDeviceLocationInstallsItsAreaAndShowsItsGemsWhileTheSyncJobsAreScheduled() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val main = Launcher.launch()
        // App.onCreate scheduled the weekly package sync through the evernote job manager.
        waitFor { JobManager.instance().getAllJobRequestsForTag(PackageSyncJob.getTag()).isNotEmpty() }
        // 604,800,000 ms is seven days.
        assertEquals(604_800_000L, JobManager.instance().getAllJobRequestsForTag(PackageSyncJob.getTag()).single().intervalMs)

        // The Explore tab's MapView has its GoogleMap; with no area installed the first launch
        // screen waits for a fix. The area catalogue is the one the fresh install copied out.
        val mapView = find<HomeController>(main)!!.view!!.findViewById<MapView>(R.id.homeMapView)
        // Both must be ready before the fix is simulated.
        waitFor { mapView.googleMap != null && find<FirstLaunchController>(main) != null }
        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = 40.005; longitude = -105.29; accuracy = 5f; time = System.currentTimeMillis() }
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(fix)

        val firstLaunch = find<FirstLaunchController>(main)!!
        waitFor { firstLaunch.state == FirstLaunchController.State.SyncComplete }
        // The controller keeps the fix it used.
        assertEquals(40.005, firstLaunch.location!!.latitude, 1e-9)
        assertEquals("Cedar Hollow", firstLaunch.view!!.findViewById<android.widget.TextView>(R.id.subtitleTextView).text.toString())
        // Area 7001 holds two gems.
        assertEquals(2L, AppCore.openDataRealm().use { it.where(Gem::class.java).count() })
        firstLaunch.view!!.findViewById<View>(R.id.exploreButton).performClick()
        // The explore button detaches the first launch screen.
        waitFor { !firstLaunch.isAttached }

        // The camera is over the installed area: the gem layer has added its markers to the map.
        val titles = AppCore.openDataRealm().use { r -> r.where(Gem::class.java).findAll().map { it.title } }
        // containsAll, so other markers on the map do not fail this check.
        waitFor { mapView.googleMap!!.markers.map { it.title }.containsAll(titles) }

        // Leaving the main screen with a user signed in schedules the daily user sync.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main)
        // 86,400,000 ms is one day; single() also fails if the job was scheduled twice.
        assertEquals(86_400_000L, JobManager.instance().getAllJobRequestsForTag(UserSyncJob.getTag()).single().intervalMs)
    }
}
