package net.daldetra.android

import android.os.Looper
import app.model.Gem
import app.model.Package
import app.model.Ride
import net.daldetra.aputils.api.ApiClient
import net.daldetra.aputils.api.OnxUser
import net.daldetra.aputils.models.PackageState
import net.daldetra.apcore.AppConfig
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.openDataRealm
import net.daldetra.apcore.openPackageRealm
import net.daldetra.apcore.sync.packagesync.PackageSyncFinishedEvent
import net.daldetra.apcore.sync.packagesync.PackageSyncManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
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
class AreasMapTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var server: StandInServer

    @Before
    fun startServer() {
        server = StandInServer().start()
        ApiClient.serverUrl = server.url
        AppConfig.setBuildNumber(app, 191)
        AppConfig.user = OnxUser(9001L, "hiker@example.org", "Robin", "Hale", null, false, 0L, 0, true, null)
    }

    @After
    fun stopServer() {
        server.stop()
        ApiClient.serverUrl = System.getProperty("api.baseUrl")
    }

    /** Runs syncPackages and waits for its callback, keeping the main looper going. */
    private fun sync(): Pair<Int, List<Exception>> {
        val done = CountDownLatch(1)
        var result: Pair<Int, List<Exception>>? = null
        PackageSyncManager.syncPackages { count, errors -> result = count to errors.toList(); done.countDown() }
        awaitOnMain(done)
        return result!!
    }

    private fun awaitOnMain(latch: CountDownLatch, seconds: Int = 20) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (latch.count > 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            latch.await(20, TimeUnit.MILLISECONDS)
        }
        assertEquals("timed out", 0L, latch.count)
    }

    private fun setState(id: Int, state: PackageState) {
        val realm = AppCore.openPackageRealm()
        realm.beginTransaction()
        PackageStateUtils.setState(realm.where(Package::class.java).equalTo("id", id).findFirst()!!, state)
        realm.commitTransaction()
        realm.close()
    }

    private fun count(type: Class<out io.realm.RealmModel>): Long {
        val realm = AppCore.openDataRealm()
        return realm.where(type).count().also { realm.close() }
    }

    @Test
    fun packageSyncInstallsTheSelectedAreaIntoTheDataRealm() {
        Launcher.launch()
        // The catalogue comes from getPackageList; nothing is selected yet, so nothing installs.
        assertEquals(0, sync().first)
        val pkgRealm = AppCore.openPackageRealm()
        assertEquals("Cedar Hollow", pkgRealm.where(Package::class.java).equalTo("id", 7001).findFirst()!!.title)
        pkgRealm.close()

        setState(7001, PackageState.Selected)
        val finished = CountDownLatch(1)
        val listener = object {
            @Subscribe fun on(e: PackageSyncFinishedEvent) { finished.countDown() }
        }
        EventBus.getDefault().register(listener)
        val (count, errors) = sync()
        EventBus.getDefault().unregister(listener)
        assertEquals(1, count)
        assertEquals(emptyList<Exception>(), errors)
        assertEquals(0L, finished.count)
        assertEquals(3L, count(Ride::class.java))
        assertEquals(2L, count(Gem::class.java))
        val realm = AppCore.openPackageRealm()
        assertTrue(realm.where(Package::class.java).equalTo("id", 7001).findFirst()!!.installDate != null)
        realm.close()
    }
}
