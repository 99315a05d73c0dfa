/*
 * Checks two things about SettingsController: the units chosen there decide the distance texts in
 * the trail list, and after the activity is recreated the settings screen still shows a laid-out
 * back button. The test works only through the UI. openSettings goes from the account tab through
 * About to Settings, chooseUnits picks a radio button and backs out, and trailListLengths opens
 * the explore tab and reads the length rows. Every step finds its screen with shown, which
 * searches all routers for an attached controller of the requested type.
 */
package net.daldetra.android

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import com.bluelinelabs.conductor.Controller
import com.google.android.material.tabs.TabLayout
import com.hikingproject.android.R
import net.daldetra.android.controller.PackageEvent
import net.daldetra.android.controller.account.AboutController
import net.daldetra.android.controller.home.HomeController
import net.daldetra.android.controller.misc.SettingsController
import net.daldetra.android.controller.traillist.MapTrailListController
import net.daldetra.android.widget.ApToolbar
import net.daldetra.apcore.AppConfig
import net.daldetra.aputils.api.OnxUser
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    @get:Rule val standIn = StandInServerRule()
    private val server get() = standIn.server

    @Test
    fun unitsChosenInSettingsAreTheTrailListsDistanceUnits() {
        installArea(7001)
        // The build number, user and accepted terms version are set before Launcher.launch, so the
        // activity starts with a signed-in user.
        AppConfig.setBuildNumber(app, 191)
        AppConfig.user = OnxUser(9001L, "hiker@example.org", "Robin", "Hale", null, false, 0L, 0, true, null)
        AppConfig.termsAgreedVersion = "24.26.0"
        val main = Launcher.launch()

        // Each unit is chosen in a separate trip to settings, and the list is read only after
        // backing out of settings.
        chooseUnits(main, R.id.imperial_radioButton)
        val imperial = trailListLengths(main)
        chooseUnits(main, R.id.metric_radionButton)
        val metric = trailListLengths(main)

        // Passing the list as the message shows the actual row texts on failure. Every row must
        // contain "mi" and not "km".
        assertTrue(imperial.toString(), imperial.all { it.contains("mi") && !it.contains("km") })
        assertTrue(metric.toString(), metric.all { it.contains("km") && !it.contains("mi") })
    }

    @Test
    fun settingsRebuiltWithTheActivityKeepsAVisibleBackButton() {
        AppConfig.setBuildNumber(app, 191)
        AppConfig.user = OnxUser(9001L, "hiker@example.org", "Robin", "Hale", null, false, 0L, 0, true, null)
        AppConfig.termsAgreedVersion = "24.26.0"
        val main = Launcher.launch()
        openSettings(main)

        // recreate() destroys the activity and builds a new one, and get() returns the new
        // instance, so every lookup after this must use rebuilt rather than main.
        val rebuilt = Launcher.controllerOf(main).recreate().get()
        waitFor { shown<SettingsController>(rebuilt) }
        val back = rebuilt.findViewById<ApToolbar>(R.id.toolbar).backButton
        assertTrue(back.isShown)
        // A view can report isShown while it is zero wide, so the test also waits for a positive
        // width to prove the button has been laid out.
        waitFor { back.width.takeIf { it > 0 } }
    }

    /** Account tab -> About -> Settings. */
    private fun openSettings(main: Activity): SettingsController {
        selectTab(main, 4)
        // The About screen must be attached before its settings button can be clicked.
        waitFor { shown<AboutController>(main) }.view!!.findViewById<View>(R.id.settingsButton).performClick()
        return waitFor { shown<SettingsController>(main) }
    }

    /** Settings, picks the units, then goes back. */
    private fun chooseUnits(main: Activity, id: Int) {
        openSettings(main).view!!.findViewById<RadioButton>(id).performClick()
        main.onBackPressed()
        // waitFor stops only on a non-null value, so "settings is gone" is turned into true, and
        // any other state into null.
        waitFor { if (shown<SettingsController>(main) == null) true else null }
    }

    /** Explore tab: frames the area as the areas list does, then a tap on the map off any trail lists the trails; the lengths of the rows shown. */
    private fun trailListLengths(main: Activity): List<String> {
        selectTab(main, 0)
        EventBus.getDefault().post(PackageEvent(7001))
        val home = waitFor { shown<HomeController>(main) }
        // An empty selection stands for a tap on the map that hits no trail.
        home.onItemsSelected(emptyList())
        return waitFor {
            // return@waitFor null keeps polling until the list controller has a view. The takeIf
            // below keeps polling until at least one visible length row has been bound.
            val list = shown<MapTrailListController>(main)?.view ?: return@waitFor null
            views(list).filter { it.id == R.id.lengthTextView && it.isShown }
                .map { (it as TextView).text.toString() }.takeIf { it.isNotEmpty() }
        }
    }

    // region helpers
    private fun selectTab(main: Activity, index: Int) {
        main.findViewById<TabLayout>(R.id.main_tab_layout).getTabAt(index)!!.select()
        // Running the posted main-looper tasks lets the tab switch finish before anything looks
        // for the tab's controllers.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The attached controller of this type, searched through every router of the activity. */
    private inline fun <reified T : Controller> shown(main: Activity): T? =
        Launcher.routerOf(main)!!.backstack.flatMap { controllers(it.controller()) }.lastOrNull { it is T && it.isAttached } as T?

    private fun controllers(c: Controller): List<Controller> =
        listOf(c) + c.childRouters.flatMap { it.backstack }.flatMap { controllers(it.controller()) }

    /**
     * Lists the view and all its descendants in pre-order; any view that is not a ViewGroup adds
     * only itself.
     */
    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    // endregion
}
