/*
 * Hosts a MapView and two child routers, panelRouter for the sliding panel and dialogRouter for
 * the layer above it. Map taps arrive through MapView's listener callbacks and requests through
 * EventBus handlers, which are registered only while attached. Both end in setPanel, which
 * dismisses any dialog and makes the new controller the panel root, or in hidePanel. panelOpen
 * records that a panel was asked to show, so setPanelHeight can finish opening one whose height
 * arrived later. MapView gets its create, resume, pause and destroy calls from this controller's
 * view lifecycle.
 */
package net.daldetra.android.controller.home

import android.app.Activity
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.model.Package
import app.model.Ride
import app.symbol.SymbolDetailController
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import com.google.android.gms.maps.CameraUpdateFactory
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState
import events.SettingsChangedEvent
import net.daldetra.android.APScreen
import net.daldetra.android.DeepLink
import net.daldetra.android.DeepLinkType
import net.daldetra.android.R
import net.daldetra.android.activity.MapLifecycleListener
import net.daldetra.android.controller.BoundsEvent
import net.daldetra.android.controller.FirstLaunchController
import net.daldetra.android.controller.FirstLaunchListener
import net.daldetra.android.controller.GemEvent
import net.daldetra.android.controller.LocationHolder
import net.daldetra.android.controller.LoginEvent
import net.daldetra.android.controller.PackageEvent
import net.daldetra.android.controller.ShowAreasEvent
import net.daldetra.android.controller.TrackEvent
import net.daldetra.android.controller.TrailEvent
import net.daldetra.android.controller.area.InstallAreaListener
import net.daldetra.android.controller.area.MapInstallAreaController
import net.daldetra.android.controller.base.BaseController
import net.daldetra.android.controller.gem.GemDetailController
import net.daldetra.android.controller.photo.PhotoDetailController
import net.daldetra.android.controller.trail.TrackDetailController
import net.daldetra.android.controller.trail.TrailDetailController
import net.daldetra.android.controller.trail.TrailDetailController2
import net.daldetra.android.controller.traillist.MapTrailListController
import net.daldetra.android.controller.traillist.SelectedTrailListController
import net.daldetra.android.controller.traillist.SelectionCallback
import net.daldetra.android.map.MapView
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.sync.packagesync.PackageSyncFinishedEvent
import net.daldetra.apcore.models.toCoreLocation
import net.daldetra.apcore.models.toLatLngBounds
import net.daldetra.apcore.openDataRealm
import net.daldetra.apcore.openPackageRealm
import net.daldetra.aputils.models.PackageState
import oc.PhotoMenu
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The explore tab: the trail map with a sliding panel over its lower part. A tap on the map or a
 * bus event opens the matching detail controller in the panel; panels push further panels into
 * the same router, and dialogs and full screen controllers go into a layer above map and panel.
 */
class HomeController : BaseController, SlidingPanelListener, MapView.SelectionListener, MapView.MapReadyListener,
    FirstLaunchListener, SelectionCallback, InstallAreaListener {
    /**
     * It is null after the no-argument constructor. onMapReady then handles a link without
     * checking the tab, since null == false is false.
     */
    private var tabCheck: HomeTabCheck? = null
    /**
     * Keeps the first launch check to once per instance, although onAttach runs on every attach.
     */
    private var firstLaunchChecked = false
    /** Whether a panel is open: HIDDEN and COLLAPSED lie at the same place while the panel height is 0. */
    private var panelOpen = false
    /**
     * These four are set in onCreateView; reading them before the view exists throws.
     */
    private lateinit var mapView: MapView
    private lateinit var slidingLayout: SlidingUpPanelLayout
    /**
     * The top of its backstack is the panel whose heights, anchor and scrolling view the layout
     * uses, through updatePanelLayout.
     */
    private lateinit var panelRouter: Router
    private lateinit var dialogRouter: Router

    constructor() : super()

    constructor(savedInstanceState: Bundle?, tabCheck: HomeTabCheck) : super(savedInstanceState) {
        this.tabCheck = tabCheck
    }

    override val screen: PhotoMenu get() = APScreen.Map

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = inflater.inflate(R.layout.controller_home, container, false)
        mapView = view.findViewById(R.id.homeMapView)
        slidingLayout = view.findViewById(R.id.homeSlidingLayout)
        // MapView needs its lifecycle forwarded by hand, and onCreate must run before the map is
        // handed back.
        mapView.onCreate(null)
        mapView.mapScaleView = view.findViewById(R.id.homeMapScaleView)
        mapView.mapReadyListener = this
        mapView.selectionListener = this
        panelRouter = getChildRouter(view.findViewById(R.id.homePanelContainer))
        // Lets the only dialog be popped, so hasRootController turns false once the layer is
        // empty; handleBack and dismissDialog depend on that.
        dialogRouter = getChildRouter(view.findViewById(R.id.homeDialogContainer)).setPopsLastView(true)
        // The panel starts hidden with panelOpen false; only setPanel or pushPanelController opens
        // it.
        slidingLayout.panelState = PanelState.HIDDEN
        // The panel on top follows the slide (toolbar fades, anchor-dependent layout).
        slidingLayout.addPanelSlideListener(object : SlidingUpPanelLayout.PanelSlideListener {
            // Only the top controller hears the slide, and only when it is a
            // SlidingPanelController; the offset becomes its anchor point.
            override fun onPanelSlide(panel: View, slideOffset: Float) {
                (panelRouter.backstack.lastOrNull()?.controller() as? SlidingPanelController)?.setAnchorPoint(slideOffset)
            }

            // Layout state changes are ignored; panelOpen changes only through this controller's
            // own calls.
            override fun onPanelStateChanged(panel: View, previousState: PanelState, newState: PanelState) {}
        })
        (activity as? MapLifecycleListener)?.onMapReady(mapView)
        return view
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        mapView.onResume()
        // Both onResume and resume run here; the settings and sync handlers call resume alone to
        // redraw the layers.
        mapView.resume()
        // The bus handlers below run only between this call and the unregister in onDetach.
        EventBus.getDefault().register(this)
        checkFirstLaunch()
    }

    /**
     * With no area installed yet, the first launch screen is shown once, over the map.
     */
    private fun checkFirstLaunch() {
        if (firstLaunchChecked) return
        firstLaunchChecked = true
        // The realm is closed in finally, even when the query throws.
        val realm = AppCore.openPackageRealm()
        try {
            // Installed means any state other than Available and PendingDelete.
            val installed = realm.where(Package::class.java)
                .notEqualTo("rawState", PackageState.Available.value)
                .notEqualTo("rawState", PackageState.PendingDelete.value)
                .findAll()
            // The dialog needs both HomeControllerOnAttachClosure1x1 and an empty result;
            // otherwise the map shows without it.
            if (HomeControllerOnAttachClosure1x1(installed) && installed.isEmpty()) {
                val firstLaunch = FirstLaunchController()
                firstLaunch.listener = this
                showDialog(firstLaunch)
            }
        } finally {
            realm.close()
        }
    }

    override fun onDetach(view: View) {
        // Unregistering before the map pauses keeps bus handlers from acting on a paused map.
        EventBus.getDefault().unregister(this)
        mapView.pause()
        mapView.onPause()
        (activity as? MapLifecycleListener)?.onMapPause()
        super.onDetach(view)
    }

    override fun onDestroyView(view: View) {
        // Pairs with mapView.onCreate(null) in onCreateView.
        mapView.onDestroy()
        super.onDestroyView(view)
    }

    /**
     * Back closes a dialog first, then the top panel, then the panel itself.
     */
    override fun handleBack(): Boolean {
        if (dialogRouter.hasRootController()) {
            dialogRouter.popCurrentController()
            return true
        }
        // A stack deeper than one, or a single open panel, takes the press: closePanel pops the
        // top or hides. A single hidden panel returns false, so back passes on.
        if (panelRouter.backstackSize > 1 || panelOpen) {
            closePanel()
            return true
        }
        return false
    }

    /**
     * The map is set up: a pending trail link opens that trail, a featured link lists the trails
     * in view (featured first), a login link sends the user to log in.
     */
    override fun onMapReady() {
        val link = DeepLink.current
        // A link found while another tab is current stays in DeepLink.current for a later
        // onMapReady or onActivityResumed.
        if (link == null || tabCheck?.isCurrentTab() == false) return
        // Cleared before it is acted on, so each link is handled once, even when its trail is not
        // found.
        DeepLink.current = null
        when (link.type) {
            DeepLinkType.Trail -> {
                val trailId = link.extras.getInt("id")
                val realm = AppCore.openDataRealm()
                try {
                    // An id missing from the data realm shows nothing and leaves the camera where
                    // it is.
                    val ride = realm.where(Ride::class.java).equalTo("id", trailId).findFirst()
                    if (ride != null) {
                        showTrail(trailId, ride.toLatLngBounds())
                    }
                } finally {
                    realm.close()
                }
            }
            DeepLinkType.Featured -> showTrailList()
            DeepLinkType.Login -> showLogin()
        }
    }

    /** The app brought forward with a link that came after the map was set up: handed on as onMapReady does. */
    override fun onActivityResumed(activity: Activity) {
        // Runs only while attached and once the GoogleMap exists; before that, the map's own
        // onMapReady call handles the link.
        if (isAttached && mapView.googleMap != null) onMapReady()
    }

    // region Map selection

    override fun onGemSelected(id: Int?) {
        // A null id hides the panel; photos and symbols below follow the same rule.
        if (id != null) setPanel(GemDetailController.newInstance(id)) else hidePanel()
    }

    override fun onPhotoSelected(id: Int?) {
        if (id != null) setPanel(PhotoDetailController.newInstance(id)) else hidePanel()
    }

    override fun onSymbolSelected(symbolId: String?) {
        if (symbolId != null) setPanel(SymbolDetailController.newInstance(symbolId)) else hidePanel()
    }

    /**
     * The trails under the tap open their list (one trail with its photo and elevation profile); a
     * tap away from any trail lists the trails in view. A trail opened in detail (showTrail) is
     * highlighted too: its detail stays.
     */
    override fun onItemsSelected(ids: List<Int>) {
        when {
            ids.isEmpty() -> showTrailList()
            // Example: after showTrail(42), the top is a TrailDetailController for 42. A tap on
            // trail 42 alone keeps it, and a tap on 42 and 43 replaces it with a list of both.
            ids.size == 1 && (panelRouter.backstack.lastOrNull()?.controller() as? TrailDetailController)?.trailId == ids[0] -> {}
            else -> setPanel(SelectedTrailListController.newInstance(ArrayList(ids)).also {
                it.primaryListener = this
                it.secondaryListener = this
            })
        }
    }

    /** A connector (the package's "segment" flag, which the parsers keep in Ride.synced) opens the connector panel. */
    private fun isConnector(id: Int): Boolean =
        AppCore.openDataRealm().use { it.where(Ride::class.java).equalTo("id", id).findFirst()?.synced == true }

    /**
     * A package holding the view is offered for install once; the offer stays until another
     * selection replaces it.
     */
    override fun onPackagePrompt(id: Int?, alreadyPrompted: Boolean, trailCount: Int) {
        // The visible region is read at call time; without a GoogleMap there are no bounds and no
        // offer.
        val bounds = mapView.googleMap?.projection?.visibleRegion?.latLngBounds
        // A null id or an earlier prompt leaves the current panel unchanged.
        if (id != null && !alreadyPrompted && bounds != null) {
            setPanel(MapInstallAreaController.newInstance(id, bounds).also { it.listener = this })
        }
    }

    /**
     * A trail chosen in a trail list opens over the list; back returns to it.
     */
    override fun onItemSelected(trailId: Int, name: String?) {
        // With animate true and replaceTop false, the detail fades in over the list, and back or
        // closePanel pops back to it.
        pushPanelController(if (isConnector(trailId)) TrailDetailController2.newInstance(trailId) else TrailDetailController.newInstance(trailId), null, true, false)
    }

    // endregion

    // region InstallAreaListener

    override fun onItemClicked(id: Int) {
        // While attached, this controller also receives the event, so its onPackageEvent hides the
        // panel and moves the camera to that package.
        EventBus.getDefault().post(PackageEvent(id))
    }

    override fun onDownload() {
        EventBus.getDefault().post(ShowAreasEvent())
    }

    override fun close() {
        closePanel()
    }

    // endregion

    // region Bus events

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTrailEvent(event: TrailEvent) {
        showTrail(event.trailId, event.bounds)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGemEvent(event: GemEvent) {
        // The camera moves first, then the gem's detail becomes the panel root.
        mapView.moveToGem(event.gemId, event.position)
        setPanel(GemDetailController.newInstance(event.gemId))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBoundsEvent(event: BoundsEvent) {
        hidePanel()
        // Padding 0 fits the bounds to the whole map view; the panel is already hidden.
        mapView.googleMap?.animateCamera(CameraUpdateFactory.newLatLngBounds(event.bounds, 0))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPackageEvent(event: PackageEvent) {
        val realm = AppCore.openPackageRealm()
        try {
            val pkg = realm.where(Package::class.java).equalTo("id", event.packageId).findFirst()
            // An unknown package id changes nothing.
            if (pkg != null) {
                hidePanel()
                mapView.googleMap?.animateCamera(CameraUpdateFactory.newLatLngBounds(pkg.toLatLngBounds(), 0))
            }
        } finally {
            realm.close()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTrackEvent(event: TrackEvent) {
        // The track is drawn on the map, and its detail replaces the panel stack.
        mapView.trackManager.loadTrack(event.trackId)
        setPanel(TrackDetailController.newInstance(event.trackId))
    }

    /** The elevation chart being scrubbed: its point on the map, null at the end. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLocationHolder(event: LocationHolder) {
        mapView.setScrubberLocation(event.getLocation())
    }

    /** Photos or labels switched: the map's layers are drawn again. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Suppress("UNUSED_PARAMETER")
    fun onSettingsChanged(event: SettingsChangedEvent) {
        mapView.resume()
    }

    /** A package sync installed or removed areas: the map's layers are drawn again. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Suppress("UNUSED_PARAMETER")
    fun onPackageSyncFinished(event: PackageSyncFinishedEvent) {
        mapView.resume()
    }

    // endregion

    private fun showTrailList() {
        val bounds = mapView.googleMap?.projection?.visibleRegion?.latLngBounds
        // With no map yet there are no bounds, so the panel hides instead.
        if (bounds != null) setPanel(MapTrailListController.newInstance(bounds).also { it.setListener(this) }) else hidePanel()
    }

    private fun showTrail(trailId: Int, bounds: com.google.android.gms.maps.model.LatLngBounds) {
        // The trail id and bounds go to animateToBounds together with the map's bottomPadding.
        mapView.animateToBounds(trailId, bounds, mapView.bottomPadding)
        setPanel(TrailDetailController.newInstance(trailId))
    }

    // region Panel host

    /**
     * Replaces whatever the panel shows with this controller.
     */
    private fun setPanel(controller: Controller) {
        // The dialog goes first, and the listeners are set before the router takes the controller.
        // applyInitialState comes after setRoot, so the new controller is on top when the layout
        // reads it.
        dismissDialog()
        attachPanel(controller)
        // setRoot drops the previous stack, so back from this panel hides it instead of returning
        // to earlier panels.
        panelRouter.setRoot(RouterTransaction.with(controller))
        applyInitialState(controller)
    }

    private fun hidePanel() {
        // Clearing panelOpen keeps a pending setPanelHeight from reopening the panel.
        panelOpen = false
        slidingLayout.panelState = PanelState.HIDDEN
    }

    /**
     * SlidingPanelControllers report heights and scroll views back through the listener; a
     * TrailDetailController also gets this controller.
     */
    private fun attachPanel(controller: Controller) {
        (controller as? SlidingPanelController)?.setPanelListener(this)
        (controller as? TrailDetailController)?.homeController = this
    }

    private fun applyInitialState(controller: Controller) {
        // panelOpen is set even when the method returns early below; setPanelHeight uses it to
        // finish the opening.
        panelOpen = true
        val panel = controller as? SlidingPanelController
        // A controller that is not a SlidingPanelController opens COLLAPSED, and since its
        // panelMinHeight is null it never takes the early return; updatePanelLayout then leaves
        // the layout as it was. Example: a COLLAPSED SlidingPanelController with height 0 over a
        // HIDDEN layout returns early, and its later setPanelHeight opens it.
        val state = panel?.initialPanelState ?: PanelState.COLLAPSED
        // Collapsed without a height it would show nothing, and the layout answers a height with a
        // slide that a later one cuts short: setPanelHeight opens it once its views give one.
        if (state == PanelState.COLLAPSED && panel?.panelMinHeight == 0 && slidingLayout.panelState.let { it == PanelState.HIDDEN || it == state }) return
        updatePanelLayout()
        slidingLayout.panelState = state
        // A slide to HIDDEN leaves the panel INVISIBLE (also the slide to a new height that the state
        // change above cuts short), and the layout takes a state set without a slide (as after an
        // anchor change) back to HIDDEN while it is.
        slidingLayout.findViewById<View>(R.id.homePanelContainer).visibility = View.VISIBLE
    }

    /**
     * Pushes a controller on the panel's stack; replaceTop swaps it for the one on top.
     */
    fun pushPanelController(controller: Controller, tag: String?, animate: Boolean, replaceTop: Boolean) {
        attachPanel(controller)
        // A null tag leaves the controller out of findPanelController's reach.
        val transaction = RouterTransaction.with(controller).tag(tag)
        if (animate) {
            transaction.pushChangeHandler(FadeChangeHandler()).popChangeHandler(FadeChangeHandler())
        }
        // replaceTop on an empty router falls back to a push, which makes the controller the root.
        if (replaceTop && panelRouter.hasRootController()) {
            panelRouter.replaceTopController(transaction)
        } else {
            panelRouter.pushController(transaction)
        }
        applyInitialState(controller)
    }

    /**
     * Shows a controller in the layer above map and panel; replaceTop swaps it for the dialog on
     * top.
     */
    fun showDialog(controller: Controller, tag: String? = null, animate: Boolean = true, replaceTop: Boolean = false) {
        val transaction = RouterTransaction.with(controller).tag(tag)
        if (animate) {
            // FadeChangeHandler(false) keeps the view underneath in place while the dialog fades
            // in, so the map and panel stay drawn behind it.
            transaction.pushChangeHandler(FadeChangeHandler(false)).popChangeHandler(FadeChangeHandler())
        }
        if (replaceTop && dialogRouter.hasRootController()) {
            dialogRouter.replaceTopController(transaction)
        } else {
            dialogRouter.pushController(transaction)
        }
    }

    fun pushController(controller: Controller) {
        // Full screen controllers go to the dialog layer with showDialog's defaults: a fade, no
        // tag, and a push.
        showDialog(controller)
    }

    fun dismissDialog() {
        // Does nothing when no dialog is shown.
        if (dialogRouter.hasRootController()) {
            dialogRouter.popCurrentController()
        }
    }

    /**
     * Sends the user to the account tab to log in.
     */
    fun showLogin() {
        dismissDialog()
        EventBus.getDefault().post(LoginEvent())
    }

    /**
     * Closes the top panel; the last one closes the panel and clears the map selection.
     */
    fun closePanel() {
        // Example: a list with a trail detail on top (size 2) pops back to the list and re-reads
        // its heights. A single panel hides and the map selection clears, while the router keeps
        // that root.
        if (panelRouter.backstackSize > 1) {
            panelRouter.popCurrentController()
            updatePanelLayout()
        } else {
            hidePanel()
            mapView.clearSelection()
        }
    }

    fun findPanelController(tag: String): Controller? {
        // The panel stack is searched first, so a tag used in both layers finds the panel.
        return panelRouter.getControllerWithTag(tag) ?: dialogRouter.getControllerWithTag(tag)
    }

    /**
     * Reads the heights, anchor and scrolling view of the panel on top again.
     */
    fun updatePanelLayout() {
        // An empty stack, or a top that is not a SlidingPanelController, leaves the layout
        // unchanged.
        val panel = panelRouter.backstack.lastOrNull()?.controller() as? SlidingPanelController ?: return
        slidingLayout.panelHeight = panel.panelMinHeight
        slidingLayout.anchorPoint = panel.anchorPoint
        slidingLayout.isTouchEnabled = panel.isPanelEnabled
        slidingLayout.setScrollableView(panel.slidingView)
    }

    /**
     * Favourites changed: trail lines are redrawn with their new state.
     */
    fun onTodosChanged() {
        // Does nothing while trailManager is null.
        mapView.trailManager?.refreshOnUi()
    }

    // endregion

    // region FirstLaunchListener

    override fun onLocationError() {}

    /**
     * Closes the first launch screen and shows the trails around the location.
     */
    override fun onExplore(location: Location?) {
        dismissDialog()
        // No location, or no trail bounds found near it, leaves the camera where it is; the dialog
        // is closed either way.
        val bounds = location?.let { mapView.findTrailBounds(it.toCoreLocation()) }
        if (bounds != null) {
            mapView.googleMap?.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0))
        }
    }

    override fun onDownloadAreas() {
        dismissDialog()
        EventBus.getDefault().post(ShowAreasEvent())
    }

    override fun onPackageSelected(selected: Package) {
        // The first launch screen stays open; only the camera moves to the package bounds.
        mapView.googleMap?.animateCamera(CameraUpdateFactory.newLatLngBounds(selected.toLatLngBounds(), 0))
    }

    // endregion

    // region SlidingPanelListener

    override var panelState: PanelState?
        get() = slidingLayout.panelState
        set(value) {
            // A null state is ignored, so the layout always keeps one.
            if (value != null) slidingLayout.panelState = value
        }

    override fun setSlidingView(slidingView: View?) {
        slidingLayout.setScrollableView(slidingView)
    }

    /**
     * Only the top panel's height applies. A panel that was asked to open before its views gave it a
     * height has not slid up yet, so it opens now. Heights come from layout passes, and the layout
     * drops a placement asked for during its pass, so they are handed on after it.
     */
    override fun setPanelHeight(height: Int) {
        slidingLayout.post {
            updatePanelLayout()
            // panelOpen together with a HIDDEN layout marks an applyInitialState that returned
            // early for lack of a height. Running it again for the top controller opens the panel
            // now that the height is known.
            if (panelOpen && slidingLayout.panelState == PanelState.HIDDEN) panelRouter.backstack.lastOrNull()?.let { applyInitialState(it.controller()) }
        }
    }

    // endregion
}
