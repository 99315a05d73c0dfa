/*
 * Opens each kind of detail panel the Explore tab offers (trails, gems, map symbols, recorded
 * tracks and photos), either by posting the app's EventBus events or by calling HomeController's
 * selection callbacks, and checks what the panels show and store. shown waits for the wanted
 * controller on top of one of HomeController's child routers; texts gathers a panel's visible,
 * non-blank strings in layout order for matching; withData reads the data Realm and always closes
 * it. The SharedLinkMovementMethod shadow is registered for the whole class so that link text
 * views settle on one movement method.
 */
package net.daldetra.android

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.model.Ride
import com.bluelinelabs.conductor.Controller
import net.daldetra.android.controller.TrailEvent
import net.daldetra.android.controller.home.HomeController
import net.daldetra.android.controller.trail.TrailDetailController
import net.daldetra.apcore.AppConfig
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.models.toLatLngBounds
import net.daldetra.apcore.openDataRealm
import org.greenrobot.eventbus.EventBus
import app.model.PhotoRating
import net.daldetra.android.controller.photo.ApPhotoGalleryController
import android.text.method.LinkMovementMethod
import android.text.method.MovementMethod
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import app.model.LogEntry
import app.model.TrailLink
import app.symbol.SymbolDetailController
import com.google.android.gms.maps.model.LatLng
import net.daldetra.android.controller.GemEvent
import net.daldetra.android.controller.TrackEvent
import net.daldetra.android.controller.base.LoginRequiredDialogController
import net.daldetra.android.controller.gem.GemDetailController
import net.daldetra.android.controller.photo.PhotoDetailController
import net.daldetra.android.controller.trail.TrackDetailController
import server.e6
import net.daldetra.android.widget.ElevationProfileLight
import com.hikingproject.android.R
import server.ConditionReport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import android.widget.ImageView
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Android keeps one LinkMovementMethod (getInstance); Robolectric's own shadow hands out a new one
 * each call, which sends LinkTextView's setText and TextView.setMovementMethod round in a loop.
 */
@Implements(LinkMovementMethod::class)
class SharedLinkMovementMethod {
    companion object {
        /**
         * lazy creates the instance on the first call, so every getInstance returns the same
         * object and setMovementMethod sees no change.
         */
        private val shared by lazy { LinkMovementMethod() }

        /**
         * JvmStatic gives the shadow class a static getInstance, matching the static method it
         * replaces.
         */
        @JvmStatic
        @Implementation
        fun getInstance(): MovementMethod = shared
    }
}

/**
 * The shadow is only in effect because this Config lists it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SharedLinkMovementMethod::class])
class DetailsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    @get:Rule val standIn = StandInServerRule()
    private val server get() = standIn.server

    @Test
    fun trailEventOpensTheTrailWithFreshConditionsAndItsProfile() {
        installArea(7001)
        // A report newer than the package's: the detail refreshes the stale trail from the server.
        server.data.conditions.add(ConditionReport(1001, System.currentTimeMillis() / 1000, "Red", "Muddy after the storm."))
        val main = launchSignedIn()
        // The event carries the trail's bounds, computed from the installed ride.
        val bounds = withData { it.where(Ride::class.java).equalTo("id", 1001).findFirst()!!.toLatLngBounds() }
        EventBus.getDefault().post(TrailEvent(1001, bounds))
        val detail = shown<TrailDetailController>(main)
        // The new condition text only appears after the refresh from the server, so the wait
        // covers that round trip.
        val texts = waitFor { texts(detail.view!!).takeIf { "Muddy after the storm." in it } }
        assertTrue("Cedar Ridge Loop" in texts)
        // The package's own "All Clear" condition must no longer be shown.
        assertFalse("Conditions: All Clear" in texts)
        assertTrue(texts.any { it.startsWith("2.2mi") })
        // The ride stored after the refresh has two entries in points.
        assertEquals(2, withData { it.where(Ride::class.java).equalTo("id", 1001).findFirst()!!.points.size })
        val profile = detail.view!!.findViewById<ElevationProfileLight>(R.id.profileView)
        // Waits until the chart has been given its first data set.
        val line = waitFor { profile.chartView.data?.dataSets?.firstOrNull() }
        // One entry per point of the trail, from its lowest to its highest elevation (metres).
        assertEquals(6, line.entryCount)
        assertEquals(1810f, line.yMin)
        assertEquals(1935f, line.yMax)
    }

    @Test
    fun trailShareSendsItsLink() {
        installArea(7001)
        val main = launchSignedIn()
        // Selecting a trail on HomeController opens its detail without an event.
        home(main).onItemSelected(1001)
        val detail = shown<TrailDetailController>(main)
        detail.view!!.findViewById<View>(R.id.shareButton).performClick()
        // The share button starts a chooser, and the send intent travels inside it as
        // EXTRA_INTENT.
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The String-only getParcelableExtra is deprecated on newer APIs, hence the suppression.
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("/trail/1001"))
    }

    @Test
    fun signedOutFavouriteAsksForALogin() {
        installArea(7001)
        AppConfig.setBuildNumber(app, 191)
        // Launched without a signed-in user: two skip buttons, each followed into the activity it
        // leads to, bring the app to its main screen signed out.
        val main = Launcher.launch().also { it.findViewById<View>(R.id.skipButton).performClick() }
            .let { Launcher.follow(it) }.also { it.findViewById<View>(R.id.skipButton).performClick() }
            .let { Launcher.follow(it) }
        home(main).onItemSelected(1001)
        val detail = shown<TrailDetailController>(main)
        detail.view!!.findViewById<View>(R.id.todoButton).performClick()
        shown<LoginRequiredDialogController>(main)
        // The login dialog appears instead, and no TrailLink is stored.
        assertEquals(0L, withData { it.where(TrailLink::class.java).count() })
    }

    @Test
    fun gemEventOpensTheGem() {
        installArea(7001)
        val main = launchSignedIn()
        // The event carries the gem's id and location.
        EventBus.getDefault().post(GemEvent(2001, LatLng(40.0010, -105.2980)))
        val detail = shown<GemDetailController>(main)
        val texts = waitFor { texts(detail.view!!).takeIf { "Hollow Falls" in it } }
        // The gem's description and its access note are both shown.
        assertTrue(texts.containsAll(listOf("A small fall below the ridge.", "Short spur from the Cedar Ridge Loop.")))
        // Its two photos fill its slideshow.
        waitFor { detail.slideShowView.downloadedPhotos.map { it.id }.takeIf { it.toSet() == setOf(601, 603) } }
    }

    @Test
    fun symbolTapOpensItsPanelWithDirections() {
        installArea(7001)
        val main = launchSignedIn()
        // Symbols are picked by a string id, not a number.
        home(main).onSymbolSelected("s402")
        val panel = shown<SymbolDetailController>(main)
        // The first visible text of the panel is its kind, which comes before the place's name.
        assertEquals("Parking", waitFor { texts(panel.view!!).takeIf { "Basin Overlook Parking" in it } }.first())
        // Driving directions are offered as a visible button.
        assertEquals(View.VISIBLE, panel.view!!.findViewById<View>(R.id.drivingButton).visibility)
    }

    @Test
    fun trackEventOpensTheRecordedTrack() {
        // No area is installed here: the track is written straight into the data Realm.
        val main = launchSignedIn()
        val track = LogEntry().apply {
            id = 40001
            title = "Evening walk"
            seconds = 3200
            ascent = 120f
            descent = 118f
            // points is the bytes of a nested array of pairs, longitude first, each number passed
            // through e6.
            points = "[[${e6(-105.2950)},${e6(39.9950)}],[${e6(-105.2900)},${e6(40.0050)}]]".toByteArray()
        }
        // copyToRealmOrUpdate replaces any entry with id 40001 instead of failing on a duplicate.
        withData { it.beginTransaction(); it.copyToRealmOrUpdate(track); it.commitTransaction() }
        EventBus.getDefault().post(TrackEvent(40001))
        val panel = shown<TrackDetailController>(main)
        // The expected heights are 120 and 118 shown in feet: 120 × 3.2808 ≈ 393.7 gives 394', and
        // 118 × 3.2808 ≈ 387.1 gives 387'.
        assertEquals(listOf("Evening walk", "2 mi", "394'", "387'"), waitFor { texts(panel.view!!).takeIf { "Evening walk" in it } })
    }

    @Test
    fun photoTapOpensItsPanelAndARatingIsStored() {
        installArea(7001)
        val main = launchSignedIn()
        home(main).onPhotoSelected(601)
        val panel = shown<PhotoDetailController>(main)
        waitFor { texts(panel.view!!).takeIf { it.any { t -> "Morning on the ridge" in t } } }
        panel.view!!.findViewById<View>(R.id.rate_photo_button).performClick()
        val stars = panel.view!!.findViewById<ViewGroup>(R.id.editable_rating_view)
        // Child 3 is the fourth star, so the stored score is 4.
        stars.getChildAt(3).performClick()
        val rating = waitFor { withData { it.where(PhotoRating::class.java).equalTo("photoId", 601).findFirst()?.score } }
        assertEquals(4, rating.toInt())
        // A finger dragged from the first star to past the last one gives the top rating, no more.
        val first = Rect().also { stars.getChildAt(0).getGlobalVisibleRect(it) }
        val last = Rect().also { stars.getChildAt(stars.childCount - 1).getGlobalVisibleRect(it) }
        val t = SystemClock.uptimeMillis()
        val window = main.window.decorView
        // Down at the first star's centre, up one star width past the last star's right edge, at
        // the same height.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, first.exactCenterX(), first.exactCenterY(), 0))
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, last.right + last.width().toFloat(), first.exactCenterY(), 0))
        // Waits until the score has changed from the earlier 4.
        val dragged = waitFor { withData { it.where(PhotoRating::class.java).equalTo("photoId", 601).findFirst()?.score?.takeIf { s -> s.toInt() != 4 } } }
        // The drag stops at the number of stars, however far past the last one it ends.
        assertEquals(stars.childCount, dragged.toInt())
    }

    @Test
    fun trailPhotoTapOpensTheGalleryThatSwipesToTheNextPhoto() {
        installArea(7001)
        val main = launchSignedIn()
        home(main).onItemSelected(1001)
        val detail = shown<TrailDetailController>(main)
        // Both of the trail's photos must be in the slideshow before a page is tapped.
        waitFor { detail.slideShowView.downloadedPhotos.takeIf { it.size == 2 } }
        val page = waitFor { detail.slideShowView.recyclerViewPager.getChildAt(0) }
        // Tapping the first page opens the gallery.
        page.performClick()
        val gallery = shown<ApPhotoGalleryController>(main)
        waitFor { texts(gallery.view!!).takeIf { "1 of 2" in it && it.any { t -> "Morning on the ridge" in t } } }
        // The pager must have been laid out with a width, since swipeLeft works in fractions of
        // it.
        swipeLeft(gallery.view!!.findViewById(R.id.view_pager))
        waitFor { texts(gallery.view!!).takeIf { "2 of 2" in it && it.any { t -> "The old cedar" in t } } }
        // The page shows the photo in its image view, loaded from the server.
        val page0 = waitFor { gallery.childRouters.flatMap { it.backstack }.map { it.controller() }
            .filterIsInstance<ApPhotoGalleryController.PhotoImageBinder>().firstOrNull() }
        val image = page0.view!!.findViewById<ImageView>(R.id.imageView)
        // Passes once the image view has a drawable, which happens after the photo loads.
        waitFor { image.drawable }
    }

    // region helpers

    /** The Explore tab's HomeController, as MainTabController hosts it. */
    private fun home(main: Activity): HomeController = controllers(Launcher.routerOf(main)!!.backstack.first().controller())
        .filterIsInstance<HomeController>().first()

    /**
     * The controller and all those in its child routers, parent first.
     */
    private fun controllers(root: Controller): List<Controller> =
        listOf(root) + root.childRouters.flatMap { it.backstack }.flatMap { controllers(it.controller()) }

    /** The controller of this type on top of the HomeController's panel or dialog stack. */
    private inline fun <reified T : Controller> shown(main: Activity): T = waitFor {
        // Only the top controller of each child router counts; singleOrNull keeps the wait going
        // while none or several match.
        home(main).childRouters.mapNotNull { it.backstack.lastOrNull()?.controller() }.filterIsInstance<T>().singleOrNull()
    }

    private fun <T> withData(read: (io.realm.Realm) -> T): T {
        val realm = AppCore.openDataRealm()
        try {
            // Results must be plain values, since managed objects cannot be read after the Realm
            // closes in finally.
            return read(realm)
        } finally {
            realm.close()
        }
    }

    /** A finger dragged from right to left across [view]. */
    private fun swipeLeft(view: View) {
        val t = SystemClock.uptimeMillis()
        val y = view.height / 2f
        // The finger goes down at 90% of the width, halfway down.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, view.width * 0.9f, y, 0))
        for (i in 1..10) {
            // Ten moves 20 ms apart, each 8% further left: 82%, 74% and so on down to 10% at i =
            // 10.
            val x = view.width * (0.9f - 0.08f * i)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20L, MotionEvent.ACTION_MOVE, x, y, 0))
        }
        // Lifts at 10%, 250 ms after the down, then the looper is idled so the pager settles.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, view.width * 0.1f, y, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun texts(view: View): List<String> = when {
        // A view that is not VISIBLE drops its whole subtree.
        view.visibility != View.VISIBLE -> emptyList()
        // Buttons extend TextView, so their labels count as well.
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    // endregion
}
