/*
 * Shows, in a sliding panel, the package chosen by id and the other installable packages with
 * trails, sorted by distance from it. onInflateView builds the list, toolbar and adapter.
 * onViewBound then opens a Realm, gives the list to the panel host and starts two Realm-backed
 * subscriptions. One merges the chosen and the other packages into an AreaLoadResult for the
 * adapter; the other refreshes rows when records with a status change. Scroll callbacks track a
 * running offset to fade the header, slide in the toolbar and snap between resting positions.
 * onDestroyView disposes the subscriptions and closes the Realm.
 */
package app.ixranix

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLngBounds
import com.hikingproject.android.R
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import app.model.PackageRecord
import net.daldetra.apcore.models.toAndroidLocation
import net.daldetra.android.controller.base.BaseController
import net.daldetra.android.controller.home.HomeController
import home.PanelAware
import home.PanelHost
import io.realm.Realm
import io.realm.RealmResults
import util.BundleBuilder
import oc.PhotoMenu
import net.daldetra.android.APScreen
import net.daldetra.android.controller.area.InstallOnMapAreaAdapter
import net.daldetra.android.ensureDisposed
import net.daldetra.android.widget.DetailToolbar
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.openPackageRealm

class InstallAreaMapController(args: Bundle) : BaseController(args), PanelAware {

    var listener: InstallAreaListener? = null

    lateinit var realm: Realm
    lateinit var adapter: InstallOnMapAreaAdapter
    lateinit var recyclerView: RecyclerView
    lateinit var toolbar: DetailToolbar

    /**
     * Both subscriptions are disposed and replaced on each loadAreas call.
     */
    private var areaSubscription: io.reactivex.disposables.Disposable? = null
    private var statusSubscription: io.reactivex.disposables.Disposable? = null
    /**
     * Running sum of vertical scroll deltas, used as the list's distance from its top.
     */
    var scrollOffset: Int = 0
    private var rootView: View? = null
    private var pendingIndex: Int = 0

    override val pendingFragmentIndex: Int
        get() = pendingIndex

    override val screen: PhotoMenu
        get() = APScreen.InstallAreaMap

    override fun defaultPanelState(): SlidingUpPanelLayout.PanelState {
        return SlidingUpPanelLayout.PanelState.EXPANDED
    }

    override fun updateSplit(state: Float) {
    }

    override var presenter: PanelHost? = null

    override fun getPanelView(): View? {
        return rootView
    }

    /**
     * Runs after onInflateView, so recyclerView and adapter already exist; the Realm opened here
     * serves loadAreas and is closed in onDestroyView.
     */
    override fun onViewBound(view: View) {
        super.onViewBound(view)
        realm = AppCore.openPackageRealm()

        presenter?.setScrollableView(recyclerView)

        loadAreas()
    }

    fun clearSubscriptions() {
        areaSubscription?.ensureDisposed()
        statusSubscription?.ensureDisposed()
        adapter.clearSubscriptions()
    }

    fun loadAreas() {
        // Disposing first keeps repeated calls from stacking subscriptions on the same Realm.
        clearSubscriptions()

        val packageId = args.getInt(PACKAGE_ID_KEY)
        // Records with the chosen id; an empty result leaves the load result without a primary
        // area.
        val installedObservable = realm.where(PackageRecord::class.java)
            .equalTo("id", packageId)
            .findAll()
            .asFlowable()

        // Candidate neighbours: other installable packages with at least one trail and a positive
        // total trail length.
        val nearbyObservable = realm.where(PackageRecord::class.java)
            .notEqualTo("id", packageId)
            .equalTo("installable", true)
            .greaterThan("numTrails", 0)
            .greaterThan("lengthOfAllTrails", 0)
            .findAll()
            .asFlowable()

        // combineLatest waits until both queries have emitted, then re-sorts whenever either
        // result set changes.
        areaSubscription = io.reactivex.Flowable.combineLatest(installedObservable, nearbyObservable, { primary, others ->
            sortByDistance(primary, others)
        }).subscribe { onAreasLoaded(it) }


        // Any change among records that have a status triggers a full adapter refresh, not a
        // reload of the areas.
        statusSubscription = realm.where(PackageRecord::class.java)
            .isNotNull("rawStatus")
            .findAll()
            .asFlowable()
            .subscribe { onStatusChanged(it) }
    }

    private fun onAreasLoaded(result: AreaLoadResult) {
        adapter.setData(result)

        // The panel host is asked to redo its layout half a second after the data is set, and only
        // if it is a HomeController.
        recyclerView.postDelayed({
            requestMapRefresh()
        }, 500)
    }

    private fun requestMapRefresh() {
        (presenter as? HomeController)?.updatePanelLayout()
    }

    private fun onStatusChanged(results: RealmResults<PackageRecord>) {
        adapter.notifyDataSetChanged()
    }

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = inflater.inflate(R.layout.controller_list_dialog, container, false)

        recyclerView = view.findViewById(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Snap the header once scrolling has come to rest
                if (newState == 0) {

                    val mapHeader = adapter.getHeaderView()
                    val headerHeight = mapHeader?.getHeight() ?: 0

                    if (scrollOffset < headerHeight / 2) {
                        recyclerView.smoothScrollBy(LinearLayoutManager.HORIZONTAL, -scrollOffset)
                    }

                    val toolbarHeight = toolbar.height
                    if (scrollOffset in (headerHeight / 2) until (headerHeight - toolbarHeight)) {
                        recyclerView.smoothScrollBy(LinearLayoutManager.HORIZONTAL, headerHeight - toolbarHeight - scrollOffset)
                    }
                }
            }

            override
            fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Accumulating dy keeps the offset in step with the list as long as every scroll
                // passes through this callback.
                scrollOffset += dy

                val mapHeader = adapter.getDialogView()
                if (mapHeader != null) {

                    val header = adapter.getHeaderView()
                    val height = header?.height ?: 0

                    val offset = scrollOffset
                    // The dialog view moves down by the full offset and fades linearly: with a 400
                    // px header, an offset of 100 gives alpha 0.75, and 400 or more gives 0.
                    mapHeader.translationY = offset.toFloat()
                    mapHeader.alpha = Math.max((height - offset).toFloat() / height, 0f)

                    // This uses the dimension resource, while the snap logic uses the toolbar's
                    // measured height.
                    val toolbarHeight = resources!!.getDimension(R.dimen.toolbar_inner_height)

                    // offsetFrac rises from 0 to 1 over the last toolbar height before height
                    // minus one toolbar height. With a height of 400 and a toolbar of 56, it
                    // starts at 288 and reaches 1 at 344, which slides the toolbar from 56 above
                    // its place down into its place.
                    val offsetFrac = Math.min(1f, Math.max(0f, (offset - (height - 2 * toolbarHeight)) / toolbarHeight))
                    toolbar.translationY = -toolbarHeight * (1 - offsetFrac)
                }
            }
        })

        toolbar = view.findViewById(R.id.list_dialog_toolbar)
        toolbar.setToolbarBackgroundColor(ContextCompat.getColor(container.context, R.color.colorPrimary))
        toolbar.setBarVisibility(1f)
        toolbar.titleTextView.text = resources!!.getString(R.string.other_areas)

        // Each callback is dropped when no listener is set.
        val callbacks = object : InstallOnMapAreaAdapter.InstallOnMapCallbacks {
            override fun onPackageCancel(id: Int) {
                val state = listener
                if (state != null) {
                    state.onPackageCancel(id)
                }
            }

            override fun onAllAreasClicked() {
                val state = listener
                if (state != null) {
                    state.onAllAreasClicked()
                }
            }

            override fun onDialogClosed() {
                val state = listener
                if (state != null) {
                    state.close()
                }
            }
        }
        // activity!! throws if the controller has no activity yet; the adapter supplies the header
        // and dialog views read by the scroll logic.
        adapter = InstallOnMapAreaAdapter(activity!!, callbacks)
        recyclerView.adapter = adapter

        return view
    }

    override fun onDestroyView(view: View) {
        super.onDestroyView(view)
        // Subscriptions are disposed before the Realm they read from is closed.
        clearSubscriptions()
        realm.close()
    }

    override fun onRestoreViewState(view: View, savedViewState: Bundle) {
        super.onRestoreViewState(view, savedViewState)
        // Restores the values written by onSaveViewState; without a dialog view, its value is
        // skipped.
        adapter.getDialogView()?.translationY = savedViewState.getFloat(DIALOG_TRANS_KEY)
        toolbar.translationY = savedViewState.getFloat(TOOLBAR_TRANS_KEY)
    }

    override fun onSaveViewState(view: View, outState: Bundle) {
        super.onSaveViewState(view, outState)
        // A missing dialog view is saved as 0.
        outState.putFloat(DIALOG_TRANS_KEY, adapter.getDialogView()?.translationY ?: 0f)
        outState.putFloat(TOOLBAR_TRANS_KEY, toolbar.getTranslationY())
    }

    companion object {
        val BOUNDS_KEY = "MapInstallAreaController.BOUNDS"
        val PACKAGE_ID_KEY = "MapInstallAreaController.PACKAGE_ID"
        private val DIALOG_TRANS_KEY = "MapInstallAreaController.DIALOG_TRANS"
        private val TOOLBAR_TRANS_KEY = "MapInstallAreaController.TOOLBAR_TRANS"

        /**
         * Builds the argument bundle with the map bounds and the package id that loadAreas reads.
         */
        fun newInstance(packageId: Int, mapBounds: LatLngBounds): InstallAreaMapController {
            val args = BundleBuilder(Bundle())
                .putParcelable(BOUNDS_KEY, mapBounds)
                .putInt(PACKAGE_ID_KEY, packageId)
                .build()

            return InstallAreaMapController(args)
        }

        /**
         * Orders the other areas by ascending distance in meters from the first primary record.
         * Without a primary location the list is null rather than unsorted, and primary itself may
         * also be null.
         */
        private fun sortByDistance(p: RealmResults<PackageRecord>, o: RealmResults<PackageRecord>): AreaLoadResult {

            val primary = p.firstOrNull()
            val primaryLoc = primary?.toAndroidLocation()

            val sortedItems = if (primaryLoc != null) {
                o.sortedBy { primaryLoc.distanceTo(it.toAndroidLocation()) }
            }
            else
                null

            return AreaLoadResult(primary, sortedItems)
        }
    }
}
