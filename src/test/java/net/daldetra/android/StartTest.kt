/*
 * Robolectric tests of the app's start path: each launches through Launcher and checks the
 * resulting activity, its top controller and the messages captured from Timber. The stored build
 * number chooses between the install, upgrade and no-work paths, and a stored user skips
 * onboarding. A login file written with Java serialization must come out as AppConfig.user. Tests
 * that check the log plant the recording tree before launching, because messages logged before
 * record() are not kept.
 */
package net.daldetra.android

import android.view.View
import app.model.Package
import com.fenvelio.android.user.UserProfile
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.hikingproject.android.R
import net.daldetra.android.activity.MainActivity
import net.daldetra.android.activity.OnboardingActivity
import net.daldetra.android.controller.MainTabController
import net.daldetra.android.controller.home.HomeController
import net.daldetra.android.controller.onboarding.OnboardingLocationController
import net.daldetra.android.controller.onboarding.OnboardingMainController
import net.daldetra.android.map.MapView
import net.daldetra.aputils.api.OnxUser
import net.daldetra.apcore.AppConfig
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.openPackageRealm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import timber.log.Timber
import java.io.File
import java.io.ObjectOutputStream

@RunWith(RobolectricTestRunner::class)
class StartTest {
    /**
     * Read on each use, because Robolectric gives every test its own application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val logged = mutableListOf<String>()

    /**
     * Keeps only the message text of every log call from here on, whatever its priority or tag, so
     * the assertions match whole messages exactly.
     */
    private fun record() = Timber.plant(object : Timber.Tree() {
        override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
            logged.add(message)
        }
    })

    @Test
    fun newUserInstallsThenSeesTheWelcomeScreen() {
        record()
        val shown = Launcher.launch()
        assertTrue(logged.contains("Installing app"))
        assertTrue(shown is OnboardingActivity)
        assertTrue(Launcher.topController(shown) is OnboardingMainController)
        // The package realm in the assets is copied out, and the catalogue of areas it holds opens.
        assertTrue(logged.contains("Copied data from assets to HikingProject_package"))
        // After the install path the stored build number equals the current build, 191, the same
        // value the next test sets to skip both paths.
        assertEquals(191, AppConfig.getBuildNumber(app))
        assertEquals(listOf("Cedar Hollow"), AppCore.openPackageRealm().use { r -> r.where(Package::class.java).findAll().map { it.title } })
    }

    @Test
    fun aFreshInstallCarriesOverTheOlderAppsSavedLogin() {
        // The older app saved its login in the files folder with Java serialization.
        val profile = UserProfile()
        // Reflection with setAccessible sets each field by its declared name, so a renamed field
        // makes getDeclaredField throw NoSuchFieldException here.
        mapOf("userId" to 42, "firstName" to "Ann", "lastName" to "Hill", "username" to "ann@example.org").forEach { (name, value) ->
            UserProfile::class.java.getDeclaredField(name).apply { isAccessible = true }.set(profile, value)
        }
        // The file is named UserProfile and sits directly under filesDir, where launch has to find
        // it and turn it into the OnxUser compared below.
        ObjectOutputStream(File(app.filesDir, "UserProfile").outputStream()).use { it.writeObject(profile) }
        try {
            Launcher.launch()
            assertEquals(OnxUser(42L, "ann@example.org", "Ann", "Hill", null, false, 0L, 0, false, null), AppConfig.user)
        } finally {
            // UserProfile.instance is static and would outlive this test, so it is cleared even
            // when the assertion fails.
            UserProfile.instance = null
        }
    }

    @Test
    fun currentAndOlderBuildsTakeTheirPaths() {
        // 191 is the current build, so this launch must log that nothing is needed.
        AppConfig.setBuildNumber(app, 191)
        record()
        Launcher.launch()
        assertTrue(logged.contains("No install or upgrade needed"))

        // A lower stored build, 180, must take the upgrade path, which then stores 191.
        AppConfig.setBuildNumber(app, 180)
        Launcher.launch()
        assertTrue(logged.contains("Upgrading app"))
        assertEquals(191, AppConfig.getBuildNumber(app))
    }

    @Test
    fun skipLeadsThroughLocationToTheMainScreenWithItsMap() {
        val welcome = Launcher.launch()
        welcome.findViewById<View>(R.id.skipButton).performClick()
        // Launcher.follow gives the activity that the skip click started from this one.
        val location = Launcher.follow(welcome)
        assertTrue(Launcher.topController(location) is OnboardingLocationController)
        location.findViewById<View>(R.id.skipButton).performClick()
        val main = Launcher.follow(location)
        assertMainScreen(main)
    }

    @Test
    fun storedUserGoesStraightToTheMainScreen() {
        // With the current build stored, launch takes the no-work path; the stored user then leads
        // straight to MainActivity instead of onboarding.
        AppConfig.setBuildNumber(app, 191)
        AppConfig.user = OnxUser(7L, "hiker@example.org", "Ann", "Hill", null, false, 0L, 0, false, null)
        assertMainScreen(Launcher.launch())
    }

    /**
     * Walks from the activity's router: the first backstack entry's child routers hold a
     * MainTabController, whose own child routers hold a HomeController. first throws
     * NoSuchElementException when either is absent, and view!! fails if the home view was never
     * created.
     */
    private fun assertMainScreen(main: android.app.Activity) {
        assertTrue(main is MainActivity)
        val tabs = main.findViewById<TabLayout>(R.id.main_tab_layout)
        assertEquals(5, tabs.tabCount)
        // Pager page 0 must be current, so the main screen opens on its first tab.
        assertEquals(0, main.findViewById<ViewPager>(R.id.main_view_pager).currentItem)
        val router = Launcher.routerOf(main)!!
        val mainTab = router.backstack.first().controller().childRouters.flatMap { it.backstack }
            .map { it.controller() }.first { it is MainTabController }
        val home = mainTab.childRouters.flatMap { it.backstack }.map { it.controller() }.first { it is HomeController }
        assertNotNull(home.view!!.findViewById<MapView>(R.id.homeMapView))
    }
}
