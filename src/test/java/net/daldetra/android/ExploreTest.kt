/*
 * Robolectric tests drive the Explore tab's map and sliding panel with real touch events and
 * Conductor controllers. They check what is drawn and listed against the Realm data that an
 * installed area leaves behind. Each test installs area 7001 from the rule's server data and
 * launches the main activity. Most then post PackageEvent to bring the area into view, before
 * polling the GoogleMap's polylines, markers and overlays, or the controller on top of
 * HomeController's child routers. The helpers at the end find controllers by walking router
 * backstacks, turn LatLngs into screen points through the map projection, and build taps and drags
 * from MotionEvents. The panel state is read only after frames are drawn, so that its slide has
 * settled.
 */
package net.daldetra.android

import android.Manifest
import android.app.Activity
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.model.Gem
import app.model.Package
import app.model.Photo
import app.model.Ride
import app.model.Track
import com.bluelinelabs.conductor.Controller
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.hikingproject.android.R
import net.daldetra.android.controller.FirstLaunchController
import net.daldetra.android.controller.PackageEvent
import net.daldetra.android.controller.home.HomeController
import net.daldetra.android.controller.trail.TrailDetailController
import net.daldetra.android.controller.trail.TrailDetailController2
import net.daldetra.android.controller.traillist.MapTrailListController
import net.daldetra.android.controller.traillist.SelectedTrailListController
import net.daldetra.android.controller.account.AboutController
import net.daldetra.android.controller.gem.GemDetailController
import net.daldetra.android.controller.misc.SettingsController
import net.daldetra.android.controller.photo.PhotoDetailController
import app.symbol.SymbolDetailController
import com.google.android.material.tabs.TabLayout
import trail.elevation.ElevationChartView
import net.daldetra.android.map.MapView
import net.daldetra.apcore.AppConfig
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.models.decimatePoints
import net.daldetra.apcore.models.getDifficultyColor
import net.daldetra.apcore.models.toLatLng
import net.daldetra.apcore.models.toSymbolType
import net.daldetra.apcore.models.toTrailDifficulty
import net.daldetra.apcore.openDataRealm
import net.daldetra.apcore.openPackageRealm
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowPaint
import android.graphics.Paint
import android.graphics.Rect
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState

/**
 * Robolectric's own Paint measures no text bounds (all zero), so no trail label could be laid out
 * (and the label layout spins on the zero width); this gives each character half the text size in
 * width and the text size in height.
 */
@Implements(Paint::class)
class MeasuredTextPaint : ShadowPaint() {
    @RealObject lateinit var paint: Paint

    /**
     * Replaces Paint.getTextBounds for every Paint in these tests; with a text size of 20 and five
     * characters the bounds come out as (0, -20, 50, 0), the top negative because the text sits
     * above the baseline.
     */
    @Implementation
    fun getTextBounds(text: String, start: Int, end: Int, bounds: Rect) {
        bounds.set(0, -paint.textSize.toInt(), ((end - start) * paint.textSize / 2).toInt(), 0)
    }
}

/**
 * Both shadows apply to every test in the class; a qualifier given on a single test changes the
 * screen size for that test only.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [MeasuredTextPaint::class, SharedLinkMovementMethod::class])
class ExploreTest {
    /**
     * A getter, so each use reads the application of the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Tests may edit server.data before installArea runs, as the trail segment change further down
     * does, so that the edit is part of what gets installed.
     */
    @get:Rule val standIn = StandInServerRule()
    private val server get() = standIn.server

    @Test
    fun mapDrawsTheAreasTrailsAndMarkersFromTheRealm() {
        // Installing writes the area's rides, gems, photos and symbols to the data realm that the
        // expectations below are read from.
        installArea(7001)
        // Photos show on the map once the user has turned them on.
        AppConfig.showPhotos = true
        val main = launchSignedIn()
        val map = map(main)
        // The area in view (as the Areas tab shows it): every trail is drawn.
        EventBus.getDefault().post(PackageEvent(7001))
        // Each ride is reduced with decimatePoints and coloured by its difficulty with the
        // activity as context; a drawn polyline must match both the point list and the colour int
        // exactly.
        val rides = withData { realm ->
            realm.where(Ride::class.java).findAll().map { ride ->
                ride.decimatePoints().map { it.toLatLng() } to ride.toTrailDifficulty().getDifficultyColor(main)
            }
        }
        // Area 7001 holds four rides, so a different count points to the installed data rather
        // than to the map.
        assertEquals(4, rides.size)
        // Each trail is drawn as a line of its own points in its difficulty colour.
        for ((points, colour) in rides) {
            // Polylines are added asynchronously, so each one is polled; firstOrNull stays null
            // until a match is drawn.
            waitFor { map.polylines.firstOrNull { it.points == points && it.color == colour } }
        }
        // Zoomed in over the basin, as a pinch would leave the camera: gems, photos and symbols.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(40.0140, -105.2840), 14f))
        // Read after moveCamera, so the filter below uses the zoom-14 bounds and not the earlier
        // view.
        val inView = map.projection.visibleRegion.latLngBounds
        // Every gem, photo and symbol (of a type the map has an icon for) in view has its marker.
        val expected = withData { realm ->
            (realm.where(Gem::class.java).findAll().map { it.toLatLng() } +
                realm.where(Photo::class.java).findAll().map { it.toLatLng() } +
                realm.where(Track::class.java).findAll().filter { it.toSymbolType().iconRes != null }.map { it.toLatLng() })
                .filter { inView.contains(it) }
        }
        // Gem 2002, photos 601 and 602 and the parking lie in this view.
        assertEquals(4, expected.size)
        // takeIf turns a failed containsAll into null, so polling goes on; extra markers on the
        // map do not fail this check.
        waitFor { expected.takeIf { map.markers.map { m -> m.position }.containsAll(it) } }
        // Every symbol of the area has its marker once the camera is over it.
        for (symbol in withData { realm -> realm.where(Track::class.java).findAll().map { it.toLatLng() } }) {
            // Unlike the count above, this loop does not filter symbols by iconRes, so every
            // symbol of the area must get a marker once the camera is centred on it.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(symbol, 14f))
            waitFor { symbol.takeIf { map.markers.any { it.position == symbol } } }
        }
    }

    @Test
    fun movingTheCameraChangesTheTrailListOfTheView() {
        installArea(7001)
        val main = launchSignedIn()
        val map = map(main)
        EventBus.getDefault().post(PackageEvent(7001))
        // Waiting for a polyline ensures the trails are loaded before taps are matched against
        // them.
        waitFor { map.polylines.takeIf { it.isNotEmpty() } }
        val mapView = mapView(main)
        // A tap where no trail or marker lies lists the trails in view.
        tap(mapView, 2f, 2f)
        var list = shown<MapTrailListController>(main)
        // The list is read only once attached, and as a set, so the order of rows does not matter.
        waitFor { list.takeIf { it.isAttached } }
        waitFor { listed(list).takeIf { it == setOf("Cedar Ridge Loop", "Lantern Basin Trail", "Spring Camp Climb", "Basin Rim Path") } }

        // A drag moves the area off to the west; the list of the new view holds none of its trails.
        drag(mapView, -mapView.width.toFloat() * 3)
        tap(mapView, 2f, 2f)
        // A new list controller replaces the old one; the identity check keeps the stale list from
        // being read before the new one is pushed.
        list = waitFor { shown<MapTrailListController>(main).takeIf { it !== list } }
        waitFor { list.takeIf { it.isAttached } }
        assertEquals(emptySet<String>(), listed(list))
    }

    @Test
    fun aTapOnATrailListsItWithItsProfileWhoseScrubMarksTheMapAndWhoseRowOpensIt() {
        // Done before installArea so that the installed copy of trail 1003 is a segment, which
        // makes it a connector further down.
        server.data.trails.first { it.id == 1003 }.segment = 1
        installArea(7001)
        val main = launchSignedIn()
        val map = map(main)
        EventBus.getDefault().post(PackageEvent(7001))
        waitFor { map.polylines.takeIf { it.size >= 6 } }
        // The top of the Cedar Ridge Loop, away from the other trails and the markers: its row opens it.
        tapAt(main, LatLng(40.0080, -105.2960))
        listedRow(main, "Cedar Ridge Loop").performClick()
        val detail = shown<TrailDetailController>(main)
        waitFor { texts(detail.view!!).takeIf { "Cedar Ridge Loop" in it } }
        // The list under it changes as the detail refreshes the trail; the panel keeps the detail's height all along.
        repeat(40) {
            settled(main, 1)
            assertEquals(detail.panelMinHeight, main.findViewById<SlidingUpPanelLayout>(R.id.homeSlidingLayout).panelHeight)
        }
        // The selected trail gets its red base line and its start and end markers.
        val selected = androidx.core.content.ContextCompat.getColor(main, R.color.trail_selected)
        // Polled because the red line appears only after the detail opens; it is matched by colour
        // and by containing the tapped vertex.
        waitFor { map.polylines.firstOrNull { it.color == selected && it.points.contains(LatLng(40.0080, -105.2960)) } }
        // A connector (Spring Camp Climb, sent as a segment): a drag to the start of its elevation
        // chart puts the scrubber on the map at the trail's first point; its row opens the connector panel.
        tapAt(main, LatLng(40.0200, -105.3070))
        val row = listedRow(main, "Spring Camp Climb")
        // The profile must be visible in the row; the drag goes to its inner chartView.
        val chart = row.findViewById<ElevationChartView>(R.id.profileView).also { assertEquals(View.VISIBLE, it.visibility) }.chartView
        // The drag waits until the chart has data; before that there is no profile for it to scrub
        // along.
        waitFor { chart.data }
        // The drag starts at the centre, so moving half the width to the left ends at the chart's
        // left edge, the start of the trail.
        drag(chart, -chart.width / 2f)
        // The scrubber has to be both added to the map and placed at the trail's first point.
        waitFor { mapView(main).scrubberMarker?.takeIf { it in map.markers && it.position == LatLng(40.0040, -105.3010) } }
        row.performClick()
        // The connector opens TrailDetailController2, not the TrailDetailController a plain trail
        // opens.
        val connector = shown<TrailDetailController2>(main)
        waitFor { texts(connector.view!!).takeIf { "Spring Camp Climb" in it } }
    }

    @Test
    fun aTapWithinTwentyPixelsOfATrailPointSelectsTheTrail() {
        installArea(7001)
        val main = launchSignedIn()
        EventBus.getDefault().post(PackageEvent(7001))
        waitFor { map(main).polylines.takeIf { it.size >= 4 } }
        // 10 px beside the top of the Cedar Ridge Loop: that trail alone; 40 px off: the trails in view.
        tapAt(main, LatLng(40.0080, -105.2960), 10)
        listedRow(main, "Cedar Ridge Loop")
        tapAt(main, LatLng(40.0080, -105.2960), -40)
        waitFor { listed(shown<MapTrailListController>(main)).takeIf { it.size == 4 } }
    }

    @Test
    @Config(qualifiers = "h800dp") // a phone's height: the one-trail list's row is taller than the default screen
    fun eachMarkersPanelOpensAtItsHeightBackClosesItAndThenLeavesTheMap() {
        installArea(7001)
        AppConfig.showPhotos = true
        val main = launchSignedIn()
        val layout = main.findViewById<SlidingUpPanelLayout>(R.id.homeSlidingLayout)
        // tapMarker zooms to 18 on the marker before tapping, so no neighbouring marker is hit.
        tapMarker(main, LatLng(40.0178, -105.2815))
        waitFor { shown<GemDetailController>(main).view?.let { v -> texts(v).takeIf { "Basin Overlook" in it } } }
        // COLLAPSED is the open state the panel settles in here, while HIDDEN means that Back has
        // closed it.
        assertEquals(PanelState.COLLAPSED, settled(main))
        pressBack(main)
        assertEquals(PanelState.HIDDEN, settled(main))
        tapMarker(main, LatLng(40.0120, -105.2850))
        waitFor { shown<PhotoDetailController>(main).view?.let { v -> texts(v).firstOrNull { it.startsWith("Lantern Basin in fall") } } }
        assertEquals(PanelState.COLLAPSED, settled(main))
        // getGlobalVisibleRect returns true only when some part of the container is on screen.
        assertTrue(main.findViewById<View>(R.id.homePanelContainer).getGlobalVisibleRect(Rect()))
        pressBack(main)
        assertEquals(PanelState.HIDDEN, settled(main))
        // The first Back only hides the panel; the activity keeps running.
        assertTrue(!main.isFinishing)
        tapMarker(main, LatLng(40.0180, -105.2810))
        val symbol = waitFor { shown<SymbolDetailController>(main).view?.takeIf { v -> "Basin Overlook Parking" in texts(v) } }
        assertEquals(PanelState.COLLAPSED, settled(main))
        // The panel is as tall as its content; the map keeps the rest of the screen.
        assertEquals(symbol.height, layout.panelHeight)
        assertTrue(mapView(main).height > layout.height / 2)
        pressBack(main)
        assertEquals(PanelState.HIDDEN, settled(main))
        // A trail's list, whose height comes after it was asked to open.
        map(main).moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(40.0080, -105.2960), 15f))
        tapAt(main, LatLng(40.0080, -105.2960))
        listedRow(main, "Cedar Ridge Loop")
        assertEquals(PanelState.COLLAPSED, settled(main))
        pressBack(main)
        assertEquals(PanelState.HIDDEN, settled(main))
        // With the panel already hidden, this Back leaves the map and finishes the activity.
        pressBack(main)
        assertTrue(main.isFinishing)
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun aGemTappedWhileAShorterPanelShowsOpensOnScreenAtItsHeight() {
        installArea(7001)
        val main = launchSignedIn()
        val layout = main.findViewById<SlidingUpPanelLayout>(R.id.homeSlidingLayout)
        val container = main.findViewById<View>(R.id.homePanelContainer)
        // Checks that the gem is showing, that the panel is collapsed at the gem's own minimum
        // height, and that the container is on screen.
        fun gemOnScreen() {
            // The result is compared with true because view?.let is null while the view is not yet
            // created.
            val gem = waitFor { shown<GemDetailController>(main).takeIf { it.view?.let { v -> "Basin Overlook" in texts(v) } == true } }
            assertEquals(PanelState.COLLAPSED, settled(main))
            assertEquals(gem.panelMinHeight, layout.panelHeight)
            assertTrue(container.getGlobalVisibleRect(Rect()))
        }
        // A trail's detail from its one-trail list, then a gem with no Back between.
        map(main).moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(40.0080, -105.2960), 15f))
        tapAt(main, LatLng(40.0080, -105.2960))
        listedRow(main, "Cedar Ridge Loop").performClick()
        waitFor { shown<TrailDetailController>(main).view?.takeIf { "Cedar Ridge Loop" in texts(it) } }
        assertEquals(PanelState.COLLAPSED, settled(main))
        // The gem is tapped while the trail detail shows, with no Back in between.
        tapMarker(main, LatLng(40.0178, -105.2815))
        gemOnScreen()
        // The symbol beside it, then the gem again.
        tapMarker(main, LatLng(40.0180, -105.2810))
        waitFor { shown<SymbolDetailController>(main).view?.takeIf { "Basin Overlook Parking" in texts(it) } }
        assertEquals(PanelState.COLLAPSED, settled(main))
        tapMarker(main, LatLng(40.0178, -105.2815))
        gemOnScreen()
        // A single Back hides the panel, so the trail detail, gem and symbol panels were replaced
        // rather than stacked.
        pressBack(main)
        assertEquals(PanelState.HIDDEN, settled(main))
        assertTrue(!main.isFinishing)
        pressBack(main)
        assertTrue(main.isFinishing)
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun twoTrailsTappedWhileOneTrailsListShowsListBothBelowTheMap() {
        installArea(7001)
        val main = launchSignedIn()
        // Lantern Basin Trail is selected first, so the two-trail list replaces a one-trail list
        // that is already showing.
        map(main).moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(40.0150, -105.2830), 15f))
        tapAt(main, LatLng(40.0150, -105.2830))
        listedRow(main, "Lantern Basin Trail")
        assertEquals(PanelState.COLLAPSED, settled(main))
        // The point Cedar Ridge Loop and Spring Camp Climb share, in the upper part of the map.
        map(main).moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(40.0030, -105.3010), 15f))
        tapAt(main, LatLng(40.0040, -105.3010))
        // Polled until both rows are laid out in the RecyclerView.
        val list = waitFor { shown<SelectedTrailListController>(main).takeIf { it.recyclerView.childCount == 2 } }
        assertEquals(PanelState.COLLAPSED, settled(main))
        val layout = main.findViewById<SlidingUpPanelLayout>(R.id.homeSlidingLayout)
        assertEquals(list.panelMinHeight, layout.panelHeight)
        // The container's top lies exactly the panel height above the layout's bottom, so the list
        // sits below the map.
        assertEquals(layout.height - layout.panelHeight, main.findViewById<View>(R.id.homePanelContainer).top)
        // The order of the rows is not assumed; the row is found by its text.
        val row = (0..1).map { list.recyclerView.getChildAt(it) }.first { "Spring Camp Climb" in texts(it) }
        row.performClick()
        waitFor { shown<TrailDetailController>(main).view?.takeIf { "Spring Camp Climb" in texts(it) } }
        pressBack(main)
        // Back from the detail returns to the two-trail list, still collapsed; the next Back hides
        // it.
        assertEquals(PanelState.COLLAPSED, settled(main))
        pressBack(main)
        assertEquals(PanelState.HIDDEN, settled(main))
        assertTrue(!main.isFinishing)
    }

    @Test
    fun photosAndLabelsSwitchedInSettingsShowOrHideOnTheMapAtOnce() {
        installArea(7001)
        val main = launchSignedIn()
        val map = map(main)
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(40.0140, -105.2840), 14f))
        // Labels are on and photos off at first.
        waitFor { map.groundOverlays.takeIf { it.isNotEmpty() } }
        val photo = LatLng(40.0120, -105.2850)
        // Photos are off at first, so there is no marker at the photo's point yet.
        assertTrue(map.markers.none { it.position == photo })
        // Account tab -> About -> Settings: photos on, labels off.
        main.findViewById<TabLayout>(R.id.main_tab_layout).getTabAt(4)!!.select()
        // find returns only attached controllers, so this waits until About is on screen.
        find<AboutController>(main).view!!.findViewById<View>(R.id.settingsButton).performClick()
        val settings = find<SettingsController>(main).view!!
        settings.findViewById<View>(R.id.photos_switch).performClick()
        settings.findViewById<View>(R.id.labelsSwitch).performClick()
        // Both changes are polled while settings stays open, since the map updates without leaving
        // the screen.
        waitFor { map.markers.firstOrNull { it.position == photo } }
        waitFor { map.groundOverlays.takeIf { it.isEmpty() } }
    }

    @Test
    fun firstLaunchFindsTheNearbyAreaAndInstallsIt() {
        // No package list was fetched before: the areas are the catalogue the fresh install ships.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // Two skip presses, each followed by Launcher.follow to the activity it starts, reach the
        // main screen.
        val main = Launcher.launch().also { it.findViewById<View>(R.id.skipButton).performClick() }
            .let { Launcher.follow(it) }.also { it.findViewById<View>(R.id.skipButton).performClick() }
            .let { Launcher.follow(it) }
        val firstLaunch = shown<FirstLaunchController>(main)
        // The fix is simulated only once the controller is waiting for it.
        waitFor { firstLaunch.state?.takeIf { it == FirstLaunchController.State.GettingLocation } }
        // The fix lies outside every area: the nearest one is offered.
        val here = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 39.9000; longitude = -105.4000; accuracy = 5f; time = System.currentTimeMillis()
        }
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(here)
        // Allows 30 seconds, because the sync and install come before SyncComplete.
        waitFor(30) { firstLaunch.state?.takeIf { it == FirstLaunchController.State.SyncComplete } }
        assertEquals(View.VISIBLE, firstLaunch.exploreButton.visibility)
        assertEquals("Cedar Hollow", firstLaunch.subtitleTextView.text.toString())
        // A non-null installDate marks the package as installed.
        val installed = withPackages { it.where(Package::class.java).equalTo("id", 7001).findFirst()!!.installDate != null }
        assertTrue(installed)
        // These are the same four rides that the map test counts.
        assertEquals(4L, withData { it.where(Ride::class.java).count() })
    }

    @Test
    fun firstLaunchWithoutALocationOffersTheAreasTab() {
        // No location permission: the fix fails and the screen offers the areas to download.
        val main = Launcher.launch().also { it.findViewById<View>(R.id.skipButton).performClick() }
            .let { Launcher.follow(it) }.also { it.findViewById<View>(R.id.skipButton).performClick() }
            .let { Launcher.follow(it) }
        val firstLaunch = shown<FirstLaunchController>(main)
        waitFor { firstLaunch.state?.takeIf { it == FirstLaunchController.State.LocationError } }
        firstLaunch.downloadAreasButton.performClick()
        // Page index 1 is the areas tab.
        waitFor { main.findViewById<androidx.viewpager.widget.ViewPager>(R.id.main_view_pager).takeIf { it.currentItem == 1 } }
        // takeIf turns false into null so polling goes on until no child router's backstack holds
        // a FirstLaunchController.
        waitFor { home(main).childRouters.none { r -> r.backstack.any { it.controller() is FirstLaunchController } }.takeIf { it } }
    }

    @Test
    fun aTrailLinkOpensThatTrail() {
        installArea(7001)
        launchSignedIn()
        // The link is opened after a signed-in launch; DeepLink.current must be null once the
        // trail shows.
        val main = Launcher.open(Uri.parse("https://example.org/trail/1002/Lantern_Basin_Trail"))
        val detail = shown<TrailDetailController>(main)
        waitFor { texts(detail.view!!).takeIf { "Lantern Basin Trail" in it } }
        assertEquals(null, DeepLink.current)
    }

    // region helpers

    /** The Explore tab's HomeController, as MainTabController hosts it. */
    private fun home(main: Activity): HomeController = controllers(Launcher.routerOf(main)!!.backstack.first().controller())
        .filterIsInstance<HomeController>().first()

    /**
     * Depth first: the root, then each child router's backstack in order, recursively; lastOrNull
     * over this list therefore picks the match that comes latest in that order.
     */
    private fun controllers(root: Controller): List<Controller> =
        listOf(root) + root.childRouters.flatMap { it.backstack }.flatMap { controllers(it.controller()) }

    /**
     * view is non-null only while the HomeController has a view; otherwise !! throws.
     */
    private fun mapView(main: Activity): MapView = home(main).view!!.findViewById(R.id.homeMapView)

    /** The map once MapView has set it up and its layers. */
    private fun map(main: Activity): GoogleMap = waitFor { mapView(main).googleMap?.takeIf { mapView(main).trailManager != null } }

    /** The controller of this type on top of the HomeController's panel or dialog stack. */
    private inline fun <reified T : Controller> shown(main: Activity): T = waitFor {
        // singleOrNull yields null both when no child router has T on top and when several do, so
        // waitFor keeps polling in both cases.
        home(main).childRouters.mapNotNull { it.backstack.lastOrNull()?.controller() }.filterIsInstance<T>().singleOrNull()
    }

    /** The attached controller of this type anywhere under the activity's router. */
    private inline fun <reified T : Controller> find(main: Activity): T = waitFor {
        // Casting null to T? is allowed; isAttached leaves out controllers that sit in a backstack
        // but are not showing.
        controllers(Launcher.routerOf(main)!!.backstack.first().controller()).lastOrNull { it is T && it.isAttached } as T?
    }

    /** The row of the one-trail list the map's panel shows for [title]. */
    private fun listedRow(main: Activity, title: String): View =
        waitFor { shown<SelectedTrailListController>(main).recyclerView.getChildAt(0)?.takeIf { title in texts(it) } }

    /** A tap on the map at [at], through the map's projection, [dx] pixels to its right. */
    private fun tapAt(main: Activity, at: LatLng, dx: Int = 0) {
        // The point is relative to the map view, so the tap is sent to the map view and not to the
        // window.
        val p = map(main).projection.toScreenLocation(at)
        tap(mapView(main), p.x.toFloat() + dx, p.y.toFloat())
    }

    /** Centres the map on the marker at [at] close up, then taps its screen point (just above its anchor) on the window. */
    private fun tapMarker(main: Activity, at: LatLng) {
        val map = map(main)
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(at, 18f))
        // Matches positions whose summed latitude and longitude differences are under 1e-6
        // degrees, rather than requiring exact equality.
        val marker = waitFor { map.markers.firstOrNull { Math.abs(it.position.latitude - at.latitude) + Math.abs(it.position.longitude - at.longitude) < 1e-6 } }
        val p = map.projection.toScreenLocation(marker.position)
        // The map's offset in the window is added, because the tap goes to the decor view, which
        // uses window coordinates.
        val origin = IntArray(2).also { mapView(main).getLocationInWindow(it) }
        // One pixel above the anchor, which for a default marker is the bottom centre of its icon,
        // so the tap falls on the icon.
        tap(main.window.decorView, origin[0] + p.x.toFloat(), origin[1] + p.y - 1f)
    }

    /** The panel's state once its slide has settled, frame by frame. */
    private fun settled(main: Activity, frames: Int = 40): PanelState {
        // Each drawn frame lets the slide advance; forty frames are drawn by default.
        repeat(frames) { drawFrame(main) }
        return main.findViewById<SlidingUpPanelLayout>(R.id.homeSlidingLayout).panelState
    }

    /** The trail titles the list's adapter holds below its header. */
    private fun listed(list: MapTrailListController): Set<String> = (1 until list.adapter.itemCount)
        .map { list.adapter.findSection(it)!!.let { p -> p.section.results[p.position - 1]!!.title!! } }.toSet()

    /** A finger down and up at one point of the map view. */
    private fun tap(view: View, x: Float, y: Float) {
        // Both events share the down time t; UP comes 50 ms later, so the gesture stays a short
        // tap.
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
        // idle runs what the tap posted to the main looper before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** A horizontal drag across the map view by [dx] pixels, in steps. */
    private fun drag(view: View, dx: Float) {
        val t = SystemClock.uptimeMillis()
        // The finger starts at the view's centre.
        val y = view.height / 2f
        var x = view.width / 2f
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        // Ten MOVE events 20 ms apart, each a tenth of dx; for dx = -3000 each step moves -300 px,
        // ending 3000 px left of the centre.
        for (i in 1..10) {
            x += dx / 10
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20L, MotionEvent.ACTION_MOVE, x, y, 0))
        }
        // UP comes 50 ms after the last MOVE, which was at 200 ms.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, x, y, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The realm is closed in finally even if read throws, so read must map its results to plain
     * values; managed Realm objects cannot be used after close.
     */
    private fun <T> withData(read: (io.realm.Realm) -> T): T {
        val realm = AppCore.openDataRealm()
        try {
            return read(realm)
        } finally {
            realm.close()
        }
    }

    /**
     * Same as withData, but for the package realm.
     */
    private fun <T> withPackages(read: (io.realm.Realm) -> T): T {
        val realm = AppCore.openPackageRealm()
        try {
            return read(realm)
        } finally {
            realm.close()
        }
    }

    /**
     * Invisible subtrees give no text, so a hidden view cannot satisfy an "in texts" check; blank
     * texts are dropped.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    // endregion
}
