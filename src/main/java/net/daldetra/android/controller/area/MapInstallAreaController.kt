/*
 * Shows a sliding-panel list with one package and the other installable areas, sorted by distance
 * from that package. onCreateView builds the list, toolbar and adapter, and the adapter's
 * callbacks forward to listener. onAttach opens the realm, hands the list to host and calls
 * loadData. loadData turns two Realm queries into an AreaResult for the adapter, and a third query
 * refreshes rows when package statuses change. onDetach disposes those subscriptions and closes
 * the realm, and onCreateView must run before onAttach because the lateinit views and adapter are
 * used there.
 */
package net.daldetra.android.controller.area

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
import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import io.realm.Realm
import io.realm.RealmResults
import app.model.Package
import net.daldetra.android.APScreen
import net.daldetra.android.ensureDisposed
import net.daldetra.android.controller.base.BaseController
import net.daldetra.android.controller.home.HomeController
import net.daldetra.android.controller.home.SlidingPanelController
import net.daldetra.android.controller.home.SlidingPanelListener
import net.daldetra.android.widget.DetailToolbar
import net.daldetra.apcore.AppCore
import oc.PhotoMenu
import net.daldetra.apcore.openPackageRealm
import net.daldetra.apcore.models.toAndroidLocation
import app.measure.BundleBuilder
import kotlin.math.max
import kotlin.math.min

class MapInstallAreaController(args: Bundle): BaseController(args), SlidingPanelController {

    companion object {
        private val dialogTransKey = "MapInstallAreaController.DIALOG_TRANS"
        private val toolbarTransKey = "MapInstallAreaController.TOOLBAR_TRANS"
        val boundsKey = "MapInstallAreaController.BOUNDS"
        val packageIdKey = "MapInstallAreaController.PACKAGE_ID"
        /**
         * The package id stored here is read back by loadData to pick the main package and exclude
         * it from the list.
         */
        fun newInstance(packageId: Int, bounds: LatLngBounds): MapInstallAreaController {
            val args = BundleBuilder(Bundle())
                    .putParcelable(boundsKey, bounds)
                    .putInt(packageIdKey, packageId)
                    .build()

            return MapInstallAreaController(args)
        }
    }

    lateinit var realm : Realm
    lateinit var adapter: InstallOnMapAreaAdapter
    var listener: InstallAreaListener? = null
    lateinit var recyclerView: RecyclerView
    lateinit var toolbar: DetailToolbar
    /**
     * A running total of the dy values from onScrolled, in pixels. It drives the overlay and
     * toolbar positions and is never reset in this class.
     */
    var scrollOffset = 0

    private var dataSubscription : Disposable? = null
    private var statusSubscription : Disposable? = null

    /**
     * Set through setPanelListener. While it is null, onAttach skips setSlidingView, and the
     * delayed panel update in loadData does nothing.
     */
    private var host: SlidingPanelListener? = null
    private var initialOffset: Int = 0
    private var contentView: View? = null

    override val screen: PhotoMenu get() {
        return APScreen.InstallAreaMap
    }

    override val initialPanelState: SlidingUpPanelLayout.PanelState get() {
        return SlidingUpPanelLayout.PanelState.EXPANDED
    }

    override val panelMaxHeight: Int get() {
        return initialOffset
    }

    override val slidingView: View? get() {
        return contentView
    }

    override fun onAttach(view: View) {
        super.onAttach(view)

        // The realm is opened here and closed in onDetach, so every query in loadData must run between
        // these two calls.
        realm = AppCore.openPackageRealm()
        host?.setSlidingView(recyclerView)

        loadData()
    }

    /**
     * Called from onDetach and at the start of each loadData, so a repeated load replaces the
     * earlier subscriptions instead of adding to them. It needs adapter, so onCreateView must have
     * run first.
     */
    fun disposeSubscriptions() {
        dataSubscription?.ensureDisposed()
        statusSubscription?.ensureDisposed()
        adapter.clearSubscriptions()
    }

    override fun onDetach(view: View) {
        super.onDetach(view)
        disposeSubscriptions()
        // Subscriptions are disposed first so that no Realm results are delivered after the realm
        // is closed.
        realm.close()
    }

    override fun setPanelListener(host: SlidingPanelListener?) {
        this.host = host
    }

    fun getHost(): SlidingPanelListener? {
        return host
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = inflater.inflate(R.layout.controller_list_dialog, container, false)

        recyclerView = view.findViewById(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(activity)

        recyclerView.addOnScrollListener(object: RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // If the adapter has no header yet, headerHeight is 0, and neither snap branch
                    // scrolls for offsets of 0 or more.
                    val headerHeight = adapter.headerView?.height ?: 0

                    // Snap the header back open or up to the toolbar once scrolling stops
                    if (scrollOffset < headerHeight/2) {
                        recyclerView.smoothScrollBy(0, -scrollOffset)
                    }

                    // An offset of 250 scrolls forward by 300-250=50, leaving just the toolbar's
                    // height of header visible. Offsets of 300 or more are left alone.
                    if (scrollOffset >= headerHeight/2 && scrollOffset < headerHeight-toolbar.height) {
                        recyclerView.smoothScrollBy(0, headerHeight-toolbar.height-scrollOffset)
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                scrollOffset += dy

                adapter.let {
                    val overlayView = it.dialogView ?: return
                    val headerHeight = it.headerView?.height ?: 0

                    overlayView.translationY = scrollOffset.toFloat()
                    // The overlay fades linearly with the offset and is clamped at 0. With a
                    // header of 400 and an offset of 100, alpha = 300/400 = 0.75. Offsets of 400
                    // or more give 0.
                    overlayView.alpha = max((headerHeight.toFloat()-scrollOffset.toFloat())/headerHeight.toFloat(), 0.0f)

                    // Slide the toolbar in as the header scrolls away
                    val headerLocationX = resources!!.getDimension(R.dimen.toolbar_inner_height)
                    // With a header of 400 and an inner height of 56, toolbarY = offset-288. The
                    // toolbar stays 56 above its place until offset 288 and slides fully in by
                    // offset 344, where toolbarAlpha reaches 1.
                    val toolbarY = scrollOffset.toFloat()-(headerHeight.toFloat()-(headerLocationX*2))
                    val toolbarAlpha = min(1.0f, max(0.0f, toolbarY/headerLocationX))

                    this@MapInstallAreaController.toolbar.translationY = -headerLocationX*(1-toolbarAlpha)
                }
            }
        })

        toolbar = view.findViewById(R.id.list_dialog_toolbar)
        toolbar.setToolbarBackgroundColor(ContextCompat.getColor(container.context, R.color.colorPrimary))
        toolbar.setBarVisibility(1.0f)
        toolbar.titleTextView.text = resources!!.getString(R.string.other_areas)

        // Each adapter action is forwarded to listener and is dropped silently while no listener
        // is set.
        adapter = InstallOnMapAreaAdapter(activity!!, object : InstallOnMapAreaAdapter.InstallOnMapCallbacks {
            override fun onPackageCancel(id: Int) {
                listener?.onItemClicked(id)
            }

            override fun onAllAreasClicked() {
                listener?.onDownload()
            }

            override fun onDialogClosed() {
                listener?.close()
            }
        })
        recyclerView.adapter = adapter

        return view
    }

    /**
     * Reapplies the translations saved in onSaveViewState under the same keys.
     */
    override fun onRestoreViewState(view: View, savedViewState: Bundle) {
        super.onRestoreViewState(view, savedViewState)
        adapter.dialogView?.translationY = savedViewState.getFloat(dialogTransKey)
        toolbar.translationY = savedViewState.getFloat(toolbarTransKey)
    }

    override fun onSaveViewState(view: View, outState: Bundle) {
        super.onSaveViewState(view, outState)
        outState.putFloat(dialogTransKey, adapter.dialogView?.translationY ?: 0.0f)
        outState.putFloat(toolbarTransKey, toolbar.translationY)
    }

    override fun setAnchorPoint(slideOffset: Float) { }

    fun loadData() {
        disposeSubscriptions()

        // If the key is absent, Bundle.getInt yields 0.
        val id = args.getInt(packageIdKey)

        // combineLatest emits once both queries have delivered, then again whenever either result
        // set changes, so the list follows live Realm updates.
        val data = Flowable.combineLatest(
            realm.where(Package::class.java).equalTo("id", id).findAll().asFlowable(),
            realm.where(Package::class.java).notEqualTo("id", id).equalTo("installable", true).greaterThan("numTrails", 0).greaterThan("lengthOfAllTrails", 0).findAll().asFlowable()
        ) { p: RealmResults<Package>, o: RealmResults<Package> ->
            val r = p.firstOrNull()
            val location = r?.toAndroidLocation()
            // The other packages are copied into a new list sorted by distance from the main
            // package.
            AreaResult(r, location?.run { o.sortedWith(DistanceComparator(this)) })
        }
        dataSubscription = data.subscribe { res: AreaResult ->
            adapter.setData(res)
            // Waits 500 ms after the adapter update, then asks the host to re-lay out the panel.
            // This happens only when the host is a HomeController.
            recyclerView.postDelayed({
                (this@MapInstallAreaController.host as? HomeController)?.updatePanelLayout()
            }, 500)
        }

        // Any change among packages with a non-null rawStatus triggers a full adapter refresh, and
        // the emitted results themselves are ignored.
        statusSubscription = realm.where(Package::class.java).isNotNull("rawStatus").findAll().asFlowable().subscribe { s: RealmResults<Package> ->
            adapter.notifyDataSetChanged()
        }
    }
}
