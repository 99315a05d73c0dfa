/*
 * Lists the rides whose boxes overlap a map area inside a sliding panel. A tapped row toggles a
 * to-do mark once a user is logged in. onCreateView inflates the list and a toolbar that starts
 * transparent. onAttach builds the adapter, opens a realm, subscribes to a live sorted query whose
 * results replace the adapter data on each emission, and registers for EventBus events; onDetach
 * reverses all of this. A tap stores an action and a row, which performPendingAction carries out
 * at once when AppConfig.user is set, or later on a LoggedInEvent. Selection callbacks from the
 * adapter are passed on to the listener set by setListener.
 */
package net.daldetra.android.controller.traillist

import oc.PhotoMenu
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.hikingproject.android.R
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import app.model.Ride
import io.reactivex.disposables.Disposable
import io.realm.Realm
import io.realm.Sort
import net.daldetra.android.APScreen
import net.daldetra.android.Utils
import net.daldetra.android.controller.ExploreEvent
import net.daldetra.android.controller.LoggedInEvent
import net.daldetra.android.controller.base.BaseController
import net.daldetra.android.controller.base.LoginRequiredDialogController
import net.daldetra.android.controller.home.HomeController
import net.daldetra.android.controller.home.SlidingPanelController
import net.daldetra.android.controller.home.SlidingPanelListener
import net.daldetra.android.controller.trail.TrailDetailController.PendingAction
import net.daldetra.android.ensureDisposed
import net.daldetra.android.widget.DetailToolbar
import net.daldetra.apcore.AppConfig
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.openDataRealm
import net.daldetra.apcore.map.eastE6
import net.daldetra.apcore.map.northE6
import net.daldetra.apcore.map.southE6
import net.daldetra.apcore.map.westE6
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.measure.BundleBuilder

/**
 * The sliding panel listing the trails within the map bounds
 */
class MapTrailListController(args: Bundle) : BaseController(args), SlidingPanelController, SelectionCallback {
    /**
     * Both are set in onCreateView; reading them before that throws.
     */
    lateinit var recyclerView: RecyclerView
    lateinit var toolbar: DetailToolbar

    override val panelMinHeight: Int
        get() = scrollOffset
    override val initialPanelState: SlidingUpPanelLayout.PanelState
        get() = SlidingUpPanelLayout.PanelState.ANCHORED
    override val screen: PhotoMenu?
        get() = APScreen.ZenleTroList

    override val slidingView: View?
        get() = rootView
    override val anchorPoint: Float
        get() = 0.5f

    /**
     * The toolbar fades over the last toolbarHeight pixels of travel. With a 1000 px view and a
     * 100 px toolbar, slideOffset 0.9 gives (900 - 900) / 100 = 0, 0.95 gives 0.5 and 1.0 gives 1.
     * Values outside that range are clamped to 0 or 1.
     */
    override fun setAnchorPoint(slideOffset: Float) {
        val panelView = view!!
        val height = panelView.height
        val toolbarHeight = toolbar.height
        // Fade the toolbar in as the panel reaches the top
        toolbar.alpha = Math.min(1.0f, Math.max(0.0f, (height * slideOffset - (height - toolbarHeight)) / toolbarHeight))
    }

    /**
     * Both are set in onAttach and released in onDetach.
     */
    lateinit var realm: Realm
    lateinit var disposable: Disposable

    lateinit var adapter: TrailListAdapter
    private var scrollOffset = 0
    val selectedPosition: Int? = null
    private var listener: SelectionCallback? = null
    var parentController: SlidingPanelListener? = null
        private set
    private var rootView: View? = null

    /**
     * This is an inner class so that each row tap reaches this controller's requestPendingAction.
     * The tapped row index becomes pendingPosition and is later passed to Utils.toggleTodoTrail.
     */
    inner class ClickTrailAdapter(context: Context) : TrailListAdapter(context) {
        override fun onRowClick(index: Int) {
            requestPendingAction(PendingAction.Todo, index)
        }
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        // Without bounds in the arguments, a zero-sized box at 0,0 is used, so only rides whose
        // box covers that point match.
        var bounds: LatLngBounds? = args.getParcelable(BOUNDS_KEY)
        if (bounds == null)
            bounds = LatLngBounds(
                    LatLng(.0, .0),
                    LatLng(.0, .0))

        adapter = ClickTrailAdapter(view.context)
        adapter.setItemClickListener(this)
        recyclerView.adapter = adapter

        realm = AppCore.openDataRealm()
        // A ride is dropped when its r is below westE6, its l is above eastE6, its b is above
        // northE6 or its t is below southE6. Every other ride overlaps the area, touching edges
        // included. Results are sorted by deleted and then by rating, both descending. asFlowable
        // emits again whenever the results change, and each emission is wrapped in a new
        // TrailListData for the adapter.
        disposable = realm.where(Ride::class.java)
                .not()
                .beginGroup()
                .lessThan("r", bounds.westE6())
                .or()
                .greaterThan("l", bounds.eastE6())
                .or()
                .greaterThan("b", bounds.northE6())
                .or()
                .lessThan("t", bounds.southE6())
                .endGroup()
                .findAll()
                .sort("deleted", Sort.DESCENDING, "rating", Sort.DESCENDING)
                .asFlowable()
                .subscribe { res ->
                    adapter.setResults(TrailListData(res))
                }

        // Skipped when setPanelListener has not been called before attach.
        parentController?.setSlidingView(recyclerView)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Conditions are loaded only once scrolling comes to rest, not on every scrolled
                // frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    adapter.updateTrailConditions()
                }
            }

            // The toolbar title follows the section of the first visible row, and its background
            // switches to gray. A layout manager that is not linear makes rv null, and the
            // callback then returns early.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val rv = recyclerView.layoutManager as? LinearLayoutManager
                val position = rv?.findFirstVisibleItemPosition()
                if (position == null) return

                val item = adapter.findSection(position)
                val selectedPosition = selectedPosition
                if (selectedPosition == null || item!!.sectionPosition != selectedPosition) {
                    toolbar.titleTextView.text = item!!.section.title
                    toolbar.setToolbarBackgroundColor(ContextCompat.getColor(view.context, R.color.gray3))
                }
            }
        })

        // Until the user scrolls there is no idle event, so conditions for the first rows are
        // requested 150 ms after attach.
        view.postDelayed({
            adapter.updateTrailConditions()
        }, 150L)

        // Paired with the unregister in onDetach, so a LoggedInEvent is handled only while the
        // controller is attached.
        EventBus.getDefault().register(this)
    }

    /**
     * The incoming name is not used. The forwarded title is built from the sport's plural item
     * name, or from the trails string when AppCore.sport is null. Without an activity, nothing is
     * forwarded.
     */
    override fun onSelectionChanged(position: Int, name: String?) {
        val context = activity ?: return

        val trailsName = AppCore.sport?.itemNamePlural ?: context.getString(R.string.trails)
        val title = context.getString(R.string.trail_list, trailsName)
        listener?.onSelectionChanged(position, title)
    }

    /**
     * A row tap goes on to the listener, which opens the trail.
     */
    override fun onItemSelected(trailId: Int, name: String?) {
        listener?.onItemSelected(trailId, name)
    }

    /**
     * Events stop first. The subscription is then disposed before the realm closes, so no results
     * are delivered from a closed realm.
     */
    override fun onDetach(view: View) {
        EventBus.getDefault().unregister(this)
        super.onDetach(view)
        disposable.ensureDisposed()
        realm.close()
    }

    /**
     * Runs on the main thread: it posts an ExploreEvent, then runs any action held from before
     * login.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleLoggedIn(event: LoggedInEvent) {
        EventBus.getDefault().post(ExploreEvent())

        performPendingAction()
    }

    fun performPendingAction() {
        if (pendingAction == PendingAction.Todo) {
            val context = applicationContext
            if (context != null)
                Utils.toggleTodoTrail(pendingPosition, context)

            homeController?.onTodosChanged()
        }

        pendingAction = null
        pendingPosition = 0
    }

    /**
     * A view rebuilt by onCreateView starts at alpha 0, so the saved alpha lets the toolbar keep
     * its fade level.
     */
    override fun onSaveViewState(view: View, outState: Bundle) {
        super.onSaveViewState(view, outState)
        outState.putFloat(TOOLBAR_ALPHA_KEY, toolbar.alpha)
    }

    override fun onRestoreViewState(view: View, savedViewState: Bundle) {
        super.onRestoreViewState(view, savedViewState)
        toolbar.alpha = savedViewState.getFloat(TOOLBAR_ALPHA_KEY)
    }

    private var pendingAction: PendingAction? = null
    private var pendingPosition = 0

    /**
     * The action and row are stored first so that both paths can use them. A logged-in user gets
     * the action at once. Otherwise a login dialog is shown, and handleLoggedIn finishes the
     * action after login. When the parent is not a HomeController, no dialog appears and the
     * action stays pending.
     */
    fun requestPendingAction(action: PendingAction, position: Int) {
        pendingAction = action
        pendingPosition = position

        if (AppConfig.user != null) {
            performPendingAction()
        } else {
            val loginController = LoginRequiredDialogController(action) {
                homeController?.showLogin()
            }
            homeController?.showDialog(loginController)
        }
    }

    fun setListener(listener: SelectionCallback?) {
        this.listener = listener
    }

    override fun setPanelListener(panelListener: SlidingPanelListener?) {
        parentController = panelListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = inflater.inflate(R.layout.controller_list, container, false)

        recyclerView = view.findViewById(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(activity)

        toolbar = view.findViewById(R.id.list_toolbar)
        val backgroundColor = ContextCompat.getColor(container.context, R.color.colorPrimary)

        toolbar.setToolbarBackgroundColor(backgroundColor)
        toolbar.alpha = 0.0f
        toolbar.setBarVisibility(1.0f)

        return view
    }

    companion object {
        val BOUNDS_KEY = "MapTrailListController.BOUNDS"
        private const val TOOLBAR_ALPHA_KEY = "MapTrailListController.TOOLBAR_ALPHA"

        /**
         * onAttach reads the bounds back under BOUNDS_KEY.
         */
        fun newInstance(bounds: LatLngBounds): MapTrailListController {
            return MapTrailListController(BundleBuilder(Bundle()).putParcelable(BOUNDS_KEY, bounds).build())
        }
    }

    /**
     * Null when there is no panel listener or it is not a HomeController. Every use goes through
     * ?., so those steps are then skipped.
     */
    val homeController: HomeController?
        get() = parentController as? HomeController
}
