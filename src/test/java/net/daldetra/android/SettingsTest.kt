package net.daldetra.android

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import app.model.Package
import com.bluelinelabs.conductor.Controller
import com.google.android.material.tabs.TabLayout
import com.hikingproject.android.R
import net.daldetra.android.controller.PackageEvent
import net.daldetra.android.controller.account.AboutController
import net.daldetra.android.controller.home.HomeController
import net.daldetra.android.controller.misc.SettingsController
import net.daldetra.android.controller.traillist.MapTrailListController
import net.daldetra.apcore.AppConfig
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.openPackageRealm
import net.daldetra.apcore.sync.packagesync.PackageSyncManager
import net.daldetra.aputils.api.ApiClient
import net.daldetra.aputils.api.OnxUser
import net.daldetra.aputils.models.PackageState
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.StandInServer
import utils.PackageStateUtils
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var server: StandInServer

    @Before
    fun startServer() {
        server = StandInServer().start()
        ApiClient.serverUrl = server.url
    }

    @After
    fun stopServer() {
        server.stop()
        ApiClient.serverUrl = System.getProperty("api.baseUrl")
    }

    @Test
    fun unitsChosenInSettingsAreTheTrailListsDistanceUnits() {
        installArea(7001)
        AppConfig.setBuildNumber(app, 191)
        AppConfig.user = OnxUser(9001L, "hiker@example.org", "Robin", "Hale", null, false, 0L, 0, true, null)
        AppConfig.termsAgreedVersion = "24.26.0"
        val main = Launcher.launch()

        chooseUnits(main, R.id.imperial_radioButton)
        val imperial = trailListLengths(main)
        chooseUnits(main, R.id.metric_radionButton)
        val metric = trailListLengths(main)

        assertTrue(imperial.toString(), imperial.all { it.contains("mi") && !it.contains("km") })
        assertTrue(metric.toString(), metric.all { it.contains("km") && !it.contains("mi") })
    }

    /** Account tab -> About -> Settings, picks the units, then goes back. */
    private fun chooseUnits(main: Activity, id: Int) {
        selectTab(main, 4)
        waitFor { shown<AboutController>(main) }.view!!.findViewById<View>(R.id.settingsButton).performClick()
        waitFor { shown<SettingsController>(main) }.view!!.findViewById<RadioButton>(id).performClick()
        main.onBackPressed()
        waitFor { if (shown<SettingsController>(main) == null) true else null }
    }

    /** Explore tab: frames the area as the areas list does, then a tap on the map off any trail lists the trails; the lengths of the rows shown. */
    private fun trailListLengths(main: Activity): List<String> {
        selectTab(main, 0)
        EventBus.getDefault().post(PackageEvent(7001))
        val home = waitFor { shown<HomeController>(main) }
        home.onItemsSelected(emptyList())
        return waitFor {
            val list = shown<MapTrailListController>(main)?.view ?: return@waitFor null
            views(list).filter { it.id == R.id.lengthTextView && it.isShown }
                .map { (it as TextView).text.toString() }.takeIf { it.isNotEmpty() }
        }
    }

    // region helpers
    /** Installs a package from the server stand-in as the areas list's download does. */
    private fun installArea(id: Int) {
        val cached = CountDownLatch(1)
        PackageSyncManager.cachePackagesIfNeeded { cached.countDown() }
        assertTrue(cached.await(20, TimeUnit.SECONDS))
        val realm = AppCore.openPackageRealm()
        realm.beginTransaction()
        PackageStateUtils.setState(realm.where(Package::class.java).equalTo("id", id).findFirst()!!, PackageState.Selected)
        realm.commitTransaction()
        realm.close()
        val synced = CountDownLatch(1)
        var errors: List<Exception> = emptyList()
        PackageSyncManager.syncPackages { _, e -> errors = e; synced.countDown() }
        assertTrue(synced.await(30, TimeUnit.SECONDS))
        assertEquals(emptyList<Exception>(), errors)
    }

    private fun selectTab(main: Activity, index: Int) {
        main.findViewById<TabLayout>(R.id.main_tab_layout).getTabAt(index)!!.select()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The attached controller of this type, searched through every router of the activity. */
    private inline fun <reified T : Controller> shown(main: Activity): T? =
        Launcher.routerOf(main)!!.backstack.flatMap { controllers(it.controller()) }.lastOrNull { it is T && it.isAttached } as T?

    private fun controllers(c: Controller): List<Controller> =
        listOf(c) + c.childRouters.flatMap { it.backstack }.flatMap { controllers(it.controller()) }

    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /** Runs the main looper until [probe] gives a value, for at most ten seconds. */
    private fun <T : Any> waitFor(probe: () -> T?): T {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            probe()?.let { return it }
            if (System.currentTimeMillis() > end) throw AssertionError("not shown in time")
            Thread.sleep(20)
        }
    }

    // endregion
}
