/*
 * Checks that web and app-scheme links are parsed into DeepLink values, that the manifest sends
 * only some links to the app, and that a link opens its screen at three points: during the splash,
 * on a fresh signed-in launch, and in a running app brought back from the background. Parsing is
 * checked by calling DeepLink.fromUri directly. Link handling is checked by delivering intents
 * through Launcher and then polling with waitFor until the expected Conductor controller appears
 * in the routers' backstacks, as collected by shown. The StandInServerRule runs around every test.
 */
package net.daldetra.android

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.viewpager.widget.ViewPager
import com.bluelinelabs.conductor.Controller
import com.hikingproject.android.R
import net.daldetra.android.activity.SplashActivity
import net.daldetra.android.controller.home.HomeController
import net.daldetra.android.controller.trail.TrailDetailController
import net.daldetra.android.controller.traillist.MapTrailListController
import net.daldetra.android.map.MapView
import net.daldetra.apcore.AppCore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DeepLinkTest {
    @get:Rule val standIn = StandInServerRule()

    @Test
    fun webAndSchemeLinksOpenTheirTarget() {
        // The web form takes the id from the segment after "trail" and ignores the trailing name:
        // "/trail/715/Creekside_Trail" gives id 715. The !! makes a null parse fail the test.
        val web = DeepLink.fromUri(Uri.parse("https://example.org/trail/715/Creekside_Trail"))!!
        assertEquals(DeepLinkType.Trail, web.type)
        assertEquals(715, web.extras.getInt("id"))
        assertEquals(DeepLinkType.Featured, DeepLink.fromUri(Uri.parse("https://example.org/featured"))!!.type)
        val scheme = DeepLink.fromUri(Uri.parse("app://trail/57448"))!!
        assertEquals(57448, scheme.extras.getInt("id"))
        assertEquals(DeepLinkType.Login, DeepLink.fromUri(Uri.parse("app://login"))!!.type)
    }

    @Test
    fun malformedOrUnknownLinksAreIgnored() {
        // A non-numeric id ("abc") and an unknown path ("/about") both give null rather than an
        // exception.
        assertNull(DeepLink.fromUri(Uri.parse("https://example.org/trail/abc")))
        assertNull(DeepLink.fromUri(Uri.parse("https://example.org/about")))
    }

    @Test
    fun theAppTakesItsSchemesLinksAndOnlyTheSitesLinkPaths() {
        val packageManager = RuntimeEnvironment.getApplication().packageManager
        // Resolves the intent the way a browser click would, using ACTION_VIEW with
        // CATEGORY_BROWSABLE. The result is the name of the activity that would open the link, or
        // null when no intent filter matches.
        fun resolved(link: String) = packageManager.resolveActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE), 0)?.activityInfo?.name
        assertEquals(SplashActivity::class.java.name, resolved("hikingproject://trail/57448"))
        assertNull(resolved("https://example.org/about"))
    }

    @Test
    fun aLinkThatComesWhileTheSplashInstallsOpensTheNextScreenOnceSetupIsDone() {
        val app = RuntimeEnvironment.getApplication()
        // Starts the splash with the package's launcher intent, so it runs as a normal cold start;
        // setup() takes it through create, start and resume.
        val splash = Robolectric.buildActivity(SplashActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
        val link = Uri.parse("hikingproject://trail/1002")
        // Delivers the link to the splash that is already running (the onNewIntent path) while its
        // setup is still in progress.
        splash.newIntent(Intent(Intent.ACTION_VIEW, link))
        // waitFor returns the first non-null value, so next is the first activity the splash
        // starts.
        val next = waitFor { shadowOf(splash.get()).nextStartedActivity }
        // Confirms setup had finished before that activity was started.
        assertFalse(AppCore.isBuildUnknown(app))
        assertEquals(link, next.data)
        // No second activity is queued, so the link is acted on exactly once.
        assertNull(shadowOf(splash.get()).nextStartedActivity)
    }

    @Test
    fun aFeaturedLinkListsTheTrailsInViewAndALoginLinkShowsTheAccountTab() {
        installArea(7001)
        launchSignedIn()
        var main = Launcher.open(Uri.parse("https://example.org/featured"))
        waitFor { shown(main).filterIsInstance<MapTrailListController>().singleOrNull() }

        main = Launcher.open(Uri.parse("hikingproject://login"))
        // Polls until the main pager moves to page 4; takeIf turns any other page into null so
        // waitFor keeps waiting.
        waitFor { main.findViewById<ViewPager>(R.id.main_view_pager).currentItem.takeIf { it == 4 } }
    }

    @Test
    fun aLinkOpensInTheRunningAppBroughtBackFromTheBackground() {
        installArea(7001)
        val main = launchSignedIn()
        // Waits until the home map view has a trailManager, so the map is ready and its camera can
        // be compared later.
        val mapView = waitFor { shown(main).filterIsInstance<HomeController>().single().view?.findViewById<MapView>(R.id.homeMapView)?.takeIf { it.trailManager != null } }
        fun deliver(link: String) {
            // Pauses and stops the activity before the link arrives, then restarts and resumes it,
            // as happens when the app comes back from the background.
            Launcher.controllerOf(main).pause().stop()
            Launcher.open(Uri.parse(link), main)
            Launcher.controllerOf(main).restart().resume()
        }
        deliver("https://example.org/trail/1002/Lantern_Basin_Trail")
        waitFor { shown(main).filterIsInstance<TrailDetailController>().singleOrNull { it.trailId == 1002 } }
        deliver("hikingproject://trail/1003")
        waitFor { shown(main).filterIsInstance<TrailDetailController>().singleOrNull { it.trailId == 1003 } }
        deliver("https://example.org/featured")
        val list = waitFor { shown(main).filterIsInstance<MapTrailListController>().singleOrNull() }
        val camera = mapView.googleMap!!.cameraPosition
        // Trail 99999 is an unknown id. The test expects the open trail list to stay the only list
        // or detail screen, the map camera to stay where it was, and DeepLink.current to be
        // cleared.
        deliver("hikingproject://trail/99999")
        assertEquals(list, waitFor { shown(main).singleOrNull { it is MapTrailListController || it is TrailDetailController } })
        assertEquals(camera, mapView.googleMap!!.cameraPosition)
        assertNull(DeepLink.current)
    }

    /**
     * Walks every controller depth-first, each parent before the controllers in its child routers,
     * so nested tab screens are included.
     */
    private fun shown(main: Activity): List<Controller> = Launcher.routerOf(main)!!.backstack.flatMap { controllers(it.controller()) }

    private fun controllers(c: Controller): List<Controller> = listOf(c) + c.childRouters.flatMap { it.backstack }.flatMap { controllers(it.controller()) }
}
