/*
 * Hosts the three account tabs in a ViewPager and switches between them in response to events. A
 * RouterPagerAdapter gives each page a router whose root is the matching entry of tabControllers.
 * Activity resumes are forwarded only to the controller on the current page. A resume that arrives
 * before onCreateView is remembered and replayed once the pager exists. Between onCreateView and
 * onDestroyView it subscribes to EventBus: login, user and logout events select tab 0, and
 * RateAppEvent selects the About tab.
 */
package net.daldetra.android.controller.account

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.google.android.material.tabs.TabLayout
import com.hikingproject.android.R
import app.measure.UserHolder
import common.UserLogoutEvent
import net.daldetra.android.APScreen
import net.daldetra.android.controller.LoginEvent
import net.daldetra.android.controller.RateAppEvent
import net.daldetra.android.controller.base.BaseController
import net.daldetra.android.controller.onboarding.OnboardingMainController
import net.daldetra.android.controller.profile.CheckinsController
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.bluelinelabs.conductor.support.RouterPagerAdapter
import oc.PhotoMenu

class AccountTabController : BaseController() {
    /**
     * This flag is set when a resume arrives before viewPager exists, and it is cleared by
     * onCreateView after the resume is delivered.
     */
    private var hasPendingActivity: Boolean = false
    lateinit var tabLayout: TabLayout

    lateinit var viewPager: androidx.viewpager.widget.ViewPager

    override val screen: PhotoMenu
        get() = APScreen.AccountTab

    override fun custom_getIsTabbed(): Boolean {
        return false
    }

    override fun onActivityResumed(activity: Activity) {
        // The isInitialized check avoids the exception that reading a lateinit property throws
        // before onCreateView has run.
        if (this::viewPager.isInitialized) {
            val controller = tabControllers[viewPager.currentItem]
            (controller as BaseController).onActivityResumed(activity)
        } else {
            hasPendingActivity = true
        }
    }

    /**
     * The indices follow tabControllers order: 0 is OnboardingMainController and 2 is
     * AboutController.
     */
    fun showProfileTab() {
        viewPager.setCurrentItem(0, true)
    }

    fun showAboutTab() {
        viewPager.setCurrentItem(2, true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val rootView: View = inflater.inflate(R.layout.controller_account_tab, container, false)

        this.tabLayout = rootView.findViewById<View>(R.id.accountTabLayout) as TabLayout
        this.viewPager = rootView.findViewById<View>(R.id.accountViewPager) as androidx.viewpager.widget.ViewPager

        this.viewPager.setAdapter(this.pagerAdapter)
        // The limit of 9 exceeds the three tabs, so once a page is created it is never torn down
        // while swiping.
        this.viewPager.setOffscreenPageLimit(9)

        // The tab labels come from the adapter's getPageTitle.
        this.tabLayout.setupWithViewPager(this.viewPager)

        this.viewPager.addOnPageChangeListener(object : androidx.viewpager.widget.ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)

                // Selecting a page is treated like a resume for that tab, so the newly visible
                // controller refreshes the same way it does when the activity returns.
                val controller = tabControllers[position]
                (controller as BaseController).onActivityResumed(activity!!)
            }
        })

        EventBus.getDefault().register(this)


        // Deliver a resume that arrived before the view pager existed
        if (hasPendingActivity) {
            val controller = tabControllers[viewPager.currentItem]
            (controller as BaseController).onActivityResumed(activity!!)
            hasPendingActivity = false
        }

        return rootView
    }

    override fun onDestroyView(view: View) {
        EventBus.getDefault().unregister(this)
        super.onDestroyView(view)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun goToLogin(event: LoginEvent) {
        showProfileTab()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun goToRateApp(event: RateAppEvent) {
        showAboutTab()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserLogin(e: UserHolder) {
        showProfileTab()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserLogout(e: UserLogoutEvent) {
        showProfileTab()
    }

    /**
     * There is one instance per tab, created along with this controller, and their positions must
     * stay aligned with tabTitles.
     */
    private val tabControllers = arrayOf<Controller>(
        OnboardingMainController(),
        CheckinsController(),
        AboutController()
    )
    private val tabTitles = arrayOf(
        R.string.account_profile,
        R.string.account_checkins,
        R.string.account_about
    )

    private val pagerAdapter = object : RouterPagerAdapter(this) {
        override fun configureRouter(router: Router, position: Int) {
            // A router that already holds a root, for example after restoration, keeps its stack
            // instead of being reset to a fresh root.
            if (!router.hasRootController()) {
                router.setRoot(RouterTransaction.with(tabControllers[position]))
            }
        }

        override fun getCount(): Int {
            return tabControllers.size
        }

        override fun getPageTitle(position: Int): CharSequence {
            // This falls back to an empty title when resources are unavailable, such as while the
            // controller is detached.
            return this@AccountTabController.resources?.getString(tabTitles[position]) ?: ""
        }
    }
}
