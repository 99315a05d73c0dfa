/*
 * Shared steps for the job tests. Each step blocks until the app's asynchronous work has finished.
 * installArea waits on a latch for the package cache and then on another for the package sync. In
 * between, it marks the package Selected so the sync has something to install. drawFrame and
 * waitFor drive Robolectric's paused main looper by hand, because posted work runs only when the
 * looper is idled. StandInServerRule swaps ApiClient.serverUrl around each test, so any step that
 * reaches the network, installArea included, must run between its before and after.
 */
package net.daldetra.android

import android.app.Activity
import android.graphics.Canvas
import android.os.Looper
import android.view.KeyEvent
import app.model.Package
import net.daldetra.apcore.AppConfig
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.openPackageRealm
import net.daldetra.apcore.sync.packagesync.PackageSyncManager
import net.daldetra.aputils.api.ApiClient
import net.daldetra.aputils.api.OnxUser
import net.daldetra.aputils.models.PackageState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.StandInServer
import utils.PackageStateUtils
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

// Steps that several job tests take the same way.

/** Installs a package from the server stand-in as the areas list's download does. */
fun installArea(id: Int) {
    // The package list must be cached before the query below can find the row. The latch turns the
    // callback into a blocking wait, and assertTrue fails the test if 20 seconds pass first.
    val cached = CountDownLatch(1)
    PackageSyncManager.cachePackagesIfNeeded { cached.countDown() }
    assertTrue(cached.await(20, TimeUnit.SECONDS))
    val realm = AppCore.openPackageRealm()
    realm.beginTransaction()
    // findFirst gives null when the cache holds no package with this id, so the !! fails here
    // rather than later in the sync. Realm requires the state change to happen inside a write
    // transaction.
    PackageStateUtils.setState(realm.where(Package::class.java).equalTo("id", id).findFirst()!!, PackageState.Selected)
    realm.commitTransaction()
    realm.close()
    val synced = CountDownLatch(1)
    // errors keeps the list the sync callback reports. Comparing it with an empty list puts every
    // exception into the failure message.
    var errors: List<Exception> = emptyList()
    PackageSyncManager.syncPackages { _, e -> errors = e; synced.countDown() }
    assertTrue(synced.await(30, TimeUnit.SECONDS))
    assertEquals(emptyList<Exception>(), errors)
}

/** Starts the app with a user signed in and the current build installed: the main screen. */
fun launchSignedIn(): Activity {
    AppConfig.setBuildNumber(RuntimeEnvironment.getApplication(), 191)
    AppConfig.user = OnxUser(9001L, "hiker@example.org", "Robin", "Hale", null, false, 0L, 0, false, null)
    return Launcher.launch()
}

/** The system Back key, pressed and released. */
fun pressBack(activity: Activity) {
    activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
    activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
    // Idling runs the work the two key events posted, so the screen has already reacted when the
    // caller checks it.
    shadowOf(Looper.getMainLooper()).idle()
}

/** One frame: the main looper's clock moves on 25 ms and the window is drawn (Robolectric draws none by itself), so a sliding panel moves. */
fun drawFrame(activity: Activity) {
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(25))
    activity.window.decorView.draw(Canvas())
}

/** Runs the main looper until [probe] gives a value, for at most [seconds]. */
fun <T : Any> waitFor(seconds: Int = 10, probe: () -> T?): T {
    // The deadline is wall-clock time. For example, seconds = 10 gives 10 000 ms. Each pass idles,
    // probes, and only then checks the deadline, so the probe always runs once more just before
    // the failure. The 20 ms sleep gives background threads time to post results.
    val end = System.currentTimeMillis() + seconds * 1000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        // The return inside let leaves waitFor with the first non-null value the probe gives.
        probe()?.let { return it }
        if (System.currentTimeMillis() > end) throw AssertionError("not shown in time")
        Thread.sleep(20)
    }
}

/** The server stand-in on loopback for one test; the app's client reaches it meanwhile, and the run's own address after. */
class StandInServerRule : ExternalResource() {
    lateinit var server: StandInServer

    override fun before() {
        // The server must be started before its url is read. Every app request made during this
        // test then goes to it.
        server = StandInServer().start()
        ApiClient.serverUrl = server.url
    }

    override fun after() {
        server.stop()
        // The address comes back from the api.baseUrl system property, which is null if the run
        // never set it.
        ApiClient.serverUrl = System.getProperty("api.baseUrl")
    }
}
