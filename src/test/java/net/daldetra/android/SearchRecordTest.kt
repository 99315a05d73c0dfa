package net.daldetra.android

import android.app.Activity
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.model.Ride
import com.bluelinelabs.conductor.Controller
import com.hikingproject.android.R
import net.daldetra.android.controller.MainTabController
import net.daldetra.android.controller.search.SearchController
import net.daldetra.android.controller.trail.TrailDetailController
import net.daldetra.apcore.AppConfig
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.openDataRealm
import net.daldetra.aputils.api.ApiClient
import net.daldetra.aputils.api.OnxUser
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
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SearchRecordTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var server: StandInServer

    @Before
    fun startServer() {
        server = StandInServer().start()
        ApiClient.serverUrl = server.url
        AppConfig.setBuildNumber(app, 191)
        AppConfig.user = OnxUser(7L, "hiker@example.org", "Ann", "Hill", null, false, 0L, 0, false, null)
    }

    @After
    fun stopServer() = server.stop()

    // region Search

    @Test
    fun onlineSearchListsTheServersMatchesAndASelectionShowsItOnExplore() {
        val main = Launcher.launch()
        val tabs = mainTab(main)
        tabs.view!!.findViewById<ViewPager>(R.id.main_view_pager).currentItem = 2
        val search = openSearch(main)

        type(search, "lantern path") // "path" is a synonym of the title's "Trail"
        assertTrue(rows(search).contains("Lantern Basin Trail"))

        type(search, "zzyzx")
        assertEquals(0, search.recyclerView.adapter!!.itemCount)

        type(search, "cedar loop")
        rowView(search, "Cedar Ridge Loop").performClick()
        waitFor { shown(tabs).any { it is TrailDetailController } }
        assertEquals(0, tabs.view!!.findViewById<ViewPager>(R.id.main_view_pager).currentItem)
        assertTrue(shown(tabs).none { it is SearchController })
        assertTrue(shown(tabs).any { it is TrailDetailController })
    }

    @Test
    fun offlineSearchListsTheRealmsTrailsBySynonymAndShowsTheOfflineBanners() {
        val main = Launcher.launch()
        // A downloaded area's trail in the data realm.
        val realm = AppCore.openDataRealm()
        realm.beginTransaction()
        realm.copyToRealm(Ride().apply { id = 1501; title = "Brook"; summary = "By the water." })
        realm.commitTransaction()
        realm.close()
        val cm = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(cm).setActiveNetworkInfo(null)
        val search = openSearch(main)

        type(search, "creek") // the server's synonym group holds creek, crk and brook
        assertTrue(rows(search).contains("Brook"))
        // Offline header, trails header, the trail, offline footer.
        assertEquals(4, search.recyclerView.adapter!!.itemCount)
    }

    private fun mainTab(main: Activity): MainTabController =
        Launcher.routerOf(main)!!.backstack.first().controller().childRouters.flatMap { it.backstack }
            .map { it.controller() }.first { it is MainTabController } as MainTabController

    private fun openSearch(main: Activity): SearchController {
        mainTab(main).toolbar.searchButton.performClick()
        idle()
        return shown(mainTab(main)).filterIsInstance<SearchController>().single()
    }

    /** Every controller on a backstack under [root], root first. */
    private fun shown(root: Controller): List<Controller> =
        listOf(root) + root.childRouters.flatMap { it.backstack }.flatMap { shown(it.controller()) }

    private fun type(search: SearchController, text: String) {
        search.searchEditText.setText(text)
        waitFor { false }
    }

    private fun rows(search: SearchController): List<String> =
        (0 until search.recyclerView.childCount).flatMap { texts(search.recyclerView.getChildAt(it)) }

    private fun rowView(search: SearchController, title: String): View =
        (0 until search.recyclerView.childCount).map { search.recyclerView.getChildAt(it) }.first { title in texts(it) }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    // endregion

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper while background work finishes, until [done] or two seconds pass. */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 2_000
        while (System.currentTimeMillis() < end && !done()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
        idle()
    }
}
