/*
 * Hosts the main screen: a ViewPager of five tab controllers linked to a TabLayout, plus separate
 * child routers for a search overlay and for modal screens stacked over the pager. onCreateView
 * must run first, because it fills the lateinit views and routers that handleBack, the bus
 * handlers and onRestoreViewState read. While attached, the controller is registered on the
 * default EventBus, and events either select a tab by index or push a modal. The pager's and tabs'
 * accessibility importance is switched off while search or a modal covers them, and switched back
 * on when these close.
 */
package net.daldetra.android.controller

import oc.PhotoMenu
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewpager.widget.ViewPager
import net.daldetra.android.controller.area.AreasController
import net.daldetra.android.controller.base.AcceptTermsDialogController
import net.daldetra.android.controller.base.BaseController
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.ControllerChangeHandler
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.google.android.material.tabs.TabLayout
import com.hikingproject.android.R
import net.daldetra.android.controller.home.HomeController
import net.daldetra.android.controller.home.HomeTabCheck
import net.daldetra.android.APScreen
import net.daldetra.android.controller.account.AccountTabController
import net.daldetra.android.controller.profile.TodosController
import net.daldetra.android.controller.search.SearchController
import net.daldetra.android.controller.track.RecordController
import net.daldetra.android.popIfPresent
import net.daldetra.android.widget.ApToolbar
import org.greenrobot.eventbus.ThreadMode

class MainTabController(savedInstanceState: Bundle?) : BaseController(savedInstanceState) {
    lateinit var toolbar: ApToolbar
    lateinit var viewPager: ViewPager
    lateinit var tabLayout: TabLayout
    lateinit var modalLayout: FrameLayout
    private lateinit var searchChildRouter: Router
    lateinit var modalRouter: Router
    lateinit var childRouter : Router
    /**
     * Built once, at construction; its tab check reads viewPager lazily, so the check only works
     * after onCreateView has set the pager.
     */
    private val exploreController = HomeController(savedInstanceState, object : HomeTabCheck {
        override fun isCurrentTab(): Boolean {
            return viewPager.currentItem == 0
        }
    })

    /**
     * Set only by the secondary constructor, and cleared in the first onAttach, so the terms
     * dialog is shown once and not again on reattach.
     */
    private var showTermsAlert = false

    /**
     * Passes null saved state, so this path always starts fresh.
     */
    constructor(alertTermsAgree: Boolean) : this(null) {
        showTermsAlert = alertTermsAgree
    }

    /**
     * Returns false; onAttach and onTabSelected report the current tab's controller instead.
     */
    override fun shouldReportScreen(): Boolean
        = false

    /**
     * Order fixes each tab's index: the selectTab(0..4) calls in the bus handlers, tabTitles and
     * tabIcons all rely on it. Each entry is cast to BaseController when reported.
     */
    val tabControllers = arrayOf<Controller>(
            exploreController,
            AreasController(),
            RecordController(),
            TodosController(),
            AccountTabController()
    )

    /**
     * String resources, matched to tabControllers by index.
     */
    val tabTitles = arrayOf(
            R.string.tab_explore,
            R.string.tab_areas,
            R.string.tab_record,
            R.string.tab_favorites,
            R.string.tab_account
    )

    /**
     * Drawables, matched by index; applied after setupWithViewPager has created the tabs.
     */
    private val tabIcons = arrayOf(
            R.drawable.explore,
            R.drawable.areas,
            R.drawable.record,
            R.drawable.favorites,
            R.drawable.account
    )

    /**
     * Consumes back in priority order: close search, then the toolbar back button, then return to
     * tab 0, and only then let the explore controller decide.
     */
    override fun handleBack(): Boolean {
        return when {
            searchChildRouter.hasRootController() -> {
                searchChildRouter.popCurrentController()
                true
            }
            toolbar.backButton.windowVisibility == View.VISIBLE -> {
                toolbar.backButton.performClick()
                true
            }
            // On any other tab, back returns to explore instead of leaving the screen.
            tabLayout.selectedTabPosition != 0 -> {
                selectTab(0)
                true
            }
            else -> exploreController.handleBack()
        }
    }

    /**
     * getTabAt gives null for an index out of range, so a bad index does nothing. Selecting a tab
     * moves the linked pager and fires onTabSelected.
     */
    private fun selectTab(i: Int) {
        tabLayout.getTabAt(i)?.select()
    }

    /**
     * Each page gets its own router, which the adapter keeps per position.
     */
    private val pagerAdapter = object: com.bluelinelabs.conductor.support.RouterPagerAdapter(this) {
        override fun getCount(): Int {
            return tabControllers.size
        }

        // Gives an empty title while resources is null.
        override fun getPageTitle(position: Int): CharSequence {
            return resources?.getString(tabTitles[position]) ?: ""
        }


        // Sets a root only on an empty router, so a router restored with a back stack keeps it.
        override fun configureRouter(router: Router, i: Int) {
            if (!router.hasRootController()) {
                var page = tabControllers[i]
                // The cached page can't be attached again, so a new instance of the same type is used
                if (page.isBeingDestroyed || page.isDestroyed) {
                    // Reflection needs a no-argument constructor on the page's class; the new
                    // instance lives only in this local.
                    page = page::class.java.newInstance()
                }

                router.setRoot(RouterTransaction.with(page))
            }
        }
    }

    /**
     * Reverses pushModal: pops the modal if there is one, makes the pager accessible again and
     * drops the toolbar back button.
     */
    fun hideModal() {
        modalRouter.popIfPresent()
        viewPager.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
        toolbar.removeBackButton()
    }

    override val screen: PhotoMenu
        get() = APScreen.MainTab

    /**
     * Does nothing while search is already open. Otherwise it clears the modal, the explore dialog
     * and the toolbar stack before search is shown over them.
     */
    private fun onSearchClicked(view: View) {
        if (!searchChildRouter.hasRootController()) {
            hideModal()
            exploreController.dismissDialog()

            toolbar.popAllControllers()

            // Lets the root SearchController be popped, so handleBack can close search completely.
            searchChildRouter.setPopsLastView(true)
            searchChildRouter.setRoot(RouterTransaction.with(SearchController()))

            // Set after setRoot; the search router's change listener sets these back to YES on the
            // next change, such as the pop that closes search.
            viewPager.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
            tabLayout.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        }
    }

    /**
     * Shows the pending terms dialog as a modal, registers on the bus, then reports the current
     * page.
     */
    override fun onAttach(view: View) {
        super.onAttach(view)
        if (showTermsAlert) {
            showTermsAlert = false
            showModal(AcceptTermsDialogController())
        }

        // Registers for bus events while attached; onDetach unregisters, so the tab-switch handlers run
        // only while this screen is showing.
        org.greenrobot.eventbus.EventBus.getDefault().register(this)

        (tabControllers[viewPager.currentItem] as BaseController).reportScreen(activity)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = inflater.inflate(R.layout.controller_main_tab, container, false)
        toolbar = view.findViewById(R.id.toolbar)
        viewPager = view.findViewById(R.id.main_view_pager)
        tabLayout = view.findViewById(R.id.main_tab_layout)
        modalLayout = view.findViewById(R.id.modal_layout)

        viewPager.adapter = pagerAdapter
        // At 9, above the five tabs, every page stays alive once created.
        viewPager.offscreenPageLimit = 9
        // Builds the tabs from the adapter's count and titles, so the icon loop has to come after
        // it.
        tabLayout.setupWithViewPager(viewPager)

        tabIcons.forEachIndexed { i, icon ->
            tabLayout.getTabAt(i)?.setIcon(icon)
        }

        childRouter = getChildRouter(view.findViewById(R.id.main_view_container))

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            // Each tab switch empties the toolbar's controller stack and reports the newly
            // selected page.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                toolbar.popAllControllers()

                if (tab != null) {
                    (tabControllers[tab.position] as BaseController).reportScreen(activity)
                }
            }
        })

        toolbar.closeButton.visibility = View.GONE


        val searchContainer = view.findViewById<ViewGroup>(R.id.search_layout)
        // Search gets its own router, so it overlays the pager without touching the tabs' routers.
        searchChildRouter = getChildRouter(searchContainer, null)
        searchChildRouter.addChangeListener(object : ControllerChangeHandler.ControllerChangeListener {
            // Runs on any change in the search router, which makes the pager and tabs accessible
            // again.
            override fun onChangeStarted(newController: Controller?, oldController: Controller?, isPush: Boolean, container: ViewGroup, handler: ControllerChangeHandler) {
                viewPager.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
                tabLayout.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
            }

            override fun onChangeCompleted(newController: Controller?, oldController: Controller?, isPush: Boolean, container: ViewGroup, handler: ControllerChangeHandler) {

            }
        })

        toolbar.searchButton.setOnClickListener { onSearchClicked(it) }

        // Pops its last view, so hideModal and back can empty it fully.
        modalRouter = getChildRouter(modalLayout)
        modalRouter.setPopsLastView(true)

        return view
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    @Suppress("UNUSED_PARAMETER")
    fun goToLogin(loginEvent: LoginEvent) {
        selectTab(4)
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    @Suppress("UNUSED_PARAMETER")
    fun goToRateApp(loginEvent: RateAppEvent) {
        selectTab(4)
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    @Suppress("UNUSED_PARAMETER")
    fun gotoBounds(boundsEvent: BoundsEvent) {
        selectTab(0)
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    @Suppress("UNUSED_PARAMETER")
    fun gotoGem(gemEvent: GemEvent) {
        selectTab(0)
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    @Suppress("UNUSED_PARAMETER")
    fun gotoPackage(packageEvent: PackageEvent) {
        selectTab(0)
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    @Suppress("UNUSED_PARAMETER")
    fun gotoTrack(trackEvent: TrackEvent) {
        selectTab(0)
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    @Suppress("UNUSED_PARAMETER")
    fun gotoTrail(trailEvent: TrailEvent) {
        selectTab(0)
    }

    /**
     * Unregisters before super.onDetach, matching the register in onAttach.
     */
    override fun onDetach(view: View) {
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this)
        super.onDetach(view)
    }


    /**
     * Links the toolbar back button to modalRouter again when modals were restored with the view.
     */
    override fun onRestoreViewState(view: View, savedViewState: Bundle) {
        super.onRestoreViewState(view, savedViewState)
        if (modalRouter.backstackSize > 0) {
            toolbar.backRouter = modalRouter
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    fun pushModal(event: ControllerWithLabel) {
        toolbar.backRouter = modalRouter
        val transaction = RouterTransaction.with(event.getController()).pushChangeHandler(com.bluelinelabs.conductor.changehandler.HorizontalChangeHandler()).popChangeHandler(com.bluelinelabs.conductor.changehandler.HorizontalChangeHandler())
        modalRouter.pushController(transaction)
        viewPager.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    @Suppress("UNUSED_PARAMETER")
    fun showAreas(event: ShowAreasEvent) {
        selectTab(1)
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    @Suppress("UNUSED_PARAMETER")
    fun showExplore(event: LoggedInEvent) {
        selectTab(0)
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    @Suppress("UNUSED_PARAMETER")
    fun showRecord(event: ShowRecordEvent) {
        selectTab(2)
    }
}
