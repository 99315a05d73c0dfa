/*
 * Lists the rides picked by id inside a sliding-up panel and sizes the panel to fit the rows.
 * onCreateView must run first, because it sets up recyclerView. onAttach then builds the adapter,
 * opens a Realm and subscribes to a query for the ids, sorted by rating. Each result set refills
 * the adapter, and after 500 ms layoutForCount measures the rows to set the collapsed height and
 * the anchor point, then asks a HomeController host to relayout. While attached, location fixes
 * every 5 s feed the adapter, and the panel getters read the shared fields collapsedHeight,
 * panelExpandable and anchorPointValue.
 */
package net.daldetra.android.controller.traillist

import android.app.Activity
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.location.LocationRequest
import com.hikingproject.android.R
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import app.model.Ride
import io.realm.Realm
import io.realm.RealmResults
import io.realm.Sort
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import trail.elevation.ProfilePoint
import trail.elevation.ScrubListener
import app.measure.BundleBuilder
import net.daldetra.android.APScreen
import net.daldetra.android.controller.LocationHolder
import net.daldetra.android.controller.base.BaseController
import net.daldetra.android.controller.home.HomeController
import net.daldetra.android.controller.home.SlidingPanelController
import net.daldetra.android.controller.home.SlidingPanelListener
import net.daldetra.android.ensureDisposed
import net.daldetra.android.dpToPx
import net.daldetra.android.widget.DetailToolbar
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.openDataRealm
import oc.PhotoMenu
import org.greenrobot.eventbus.EventBus
import ud.LocationProvider
import logging.Logger

class SelectedTrailListController(args: Bundle) : BaseController(args), SelectionCallback, SlidingPanelController {
    /**
     * Stays at 0 px until layoutForCount measures real rows; panelMinHeight reports this value.
     */
    private var collapsedHeight = 0.dpToPx()
    var panelExpandable = false
        private set
    private var rootView: View? = null
    /**
     * A fraction of the list height, computed only in layoutForCount; setAnchorPoint ignores
     * values from outside.
     */
    private var anchorPointValue = 0f
    lateinit var adapter: TrailListAdapter2
    lateinit var realm: Realm
    lateinit var disposable: Disposable
    lateinit var recyclerView: RecyclerView
    private var locationSubscription: Disposable? = null
    private var host: SlidingPanelListener? = null
    /**
     * The host is kept so that updateCollapsedHeight and the delayed relayout in layoutForCount
     * can reach it later.
     */
    override fun setPanelListener(panelListener: SlidingPanelListener?) {
        host = panelListener
    }

    protected override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = inflater.inflate(R.layout.controller_list, container, false)
        recyclerView = view.findViewById(R.id.recyclerView)
        val layoutManager = LinearLayoutManager(activity)
        recyclerView.layoutManager = layoutManager
        val dividerItemDecoration = DividerItemDecoration(
                recyclerView.context,
                layoutManager.orientation
        )
        recyclerView.addItemDecoration(dividerItemDecoration)
        toolbar = view.findViewById(R.id.list_toolbar)
        toolbar.visibility = View.GONE
        return view
    }

    override val panelMinHeight: Int get() {
        return collapsedHeight
    }

    override val initialPanelState: SlidingUpPanelLayout.PanelState get() {
        return SlidingUpPanelLayout.PanelState.COLLAPSED
    }

    override val anchorPoint: Float get() {
        return anchorPointValue
    }

    override val screen: PhotoMenu get() {
        return APScreen.ZenleTroList
    }

    override val isPanelEnabled: Boolean get() {
        return panelExpandable
    }

    override val slidingView: View? get() {
        return rootView
    }

    /**
     * The height is stored even when no host is set yet, so panelMinHeight is right when a host
     * asks later.
     */
    fun updateCollapsedHeight(heightWithMargin: Int) {
        collapsedHeight = heightWithMargin
        if (host != null) {
            host!!.setPanelHeight(heightWithMargin)
        }
    }

    /**
     * A Bundle without idsKey falls back to an empty list, which then queries no rides.
     */
    val trailIds: List<Int>? = args.getIntegerArrayList(idsKey) ?: emptyList()
    protected override fun onAttach(view: View) {
        super.onAttach(view)
        // More than one id makes the panel expandable before any data arrives; layoutForCount may
        // change this once the count is known.
        if (trailIds != null && trailIds.size > 1) {
            panelExpandable = true
        }
        val activity: Activity? = activity
        // Taps the adapter marks as coming from the map go to primaryListener and all others to
        // secondaryListener; a null listener drops the tap.
        adapter = TrailListAdapter2(activity!!, locationCallback) { trailId: Int, isFromMap: Boolean ->
            if (isFromMap) {
                if (primaryListener != null) {
                    primaryListener!!.onItemSelected(trailId)
                }
            } else {
                if (secondaryListener != null) {
                    secondaryListener!!.onItemSelected(trailId)
                }
            }
        }
        adapter.setSelectionCallback(this)
        recyclerView.adapter = adapter
        // An earlier attach leaves a live query and an open Realm, so both are released before a
        // new Realm is opened, leaving one of each per attach.
        if (::disposable.isInitialized) disposable.dispose()
        if (::realm.isInitialized && !realm.isClosed) realm.close()
        realm = AppCore.openDataRealm()
        trailIds?.let { queryTrails(it.toTypedArray()) }
        observeLocation()
    }

    /**
     * Only location updates stop here; the query and the Realm stay open until onDestroyView.
     */
    protected override fun onDetach(view: View) {
        super.onDetach(view)
        locationSubscription?.dispose()
        locationSubscription = null
    }

    private fun observeLocation() {
        // Updates start only with permission granted and location services on; results are moved
        // to the main thread before they reach the adapter, and an error clears the adapter's
        // location.
        if (isLocationPermissionGranted() && isLocationServicesEnabled()) {
            val provider = LocationProvider(activity)
            val request = LocationRequest.create()
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    .setInterval(5000)
            try {
                locationSubscription = provider.getUpdatedLocation(request).observeOn(AndroidSchedulers.mainThread()).subscribe({ location: Location -> adapter.setCurrentLocation(location) },
                        { throwable: Throwable? ->
                            adapter!!.setCurrentLocation(null)
                            Logger.e(throwable, "Error getting location")
                        },
                        { })
            } catch (e: SecurityException) {
                Logger.e(e, "No permission to get location")
            }
        }
    }

    /**
     * asFlowable emits again each time the matching rides change, so every emission replaces the
     * adapter data and redraws all rows. Layout waits 500 ms so the rows have heights, and an
     * empty result skips layout.
     */
    private fun queryTrails(trailIds: Array<Int>) {
        val query = realm!!.where(Ride::class.java)
                .`in`("id", trailIds)
                .findAll()
                .sort("rating", Sort.DESCENDING)
        val options = query.asFlowable()
        disposable = options.subscribe { results: RealmResults<Ride> ->
            val l = TrailListData(results)
            adapter!!.setData(l)
            adapter!!.notifyDataSetChanged()
            val count = l.results.size
            if (count > 0) {
                recyclerView.postDelayed(Runnable { layoutForCount(count) }, 500)
            }
        }
    }

    /**
     * For 1 to 3 rows the panel is fixed and as tall as those rows, e.g. 80+80+80 = 240 px, with
     * anchor 0. For more rows it is 20 dp plus the first two rows, and the anchor is (count ×
     * first row height − min) / (list height − min). Example: 5 rows of 100 px, 20 dp as 20 px
     * gives min 220, list 1000 px gives (500−220)/(1000−220) ≈ 0.36. A row not yet laid out counts
     * as 0.
     */
    private fun layoutForCount(count: Int) {
        if (count in 1..3) {
            panelExpandable = false
            var newHeight = 0
            for (i in 0 until count) {
                val view = recyclerView.getChildAt(i)
                newHeight += view?.height ?: 0
            }
            updateCollapsedHeight(newHeight)
            anchorPointValue = 0f
        } else if (count > 3) {
            panelExpandable = true
            var newHeight = 20.dpToPx()
            for (i in 0..1) {
                val view = recyclerView.getChildAt(i)
                newHeight += view?.height ?: 0
            }
            updateCollapsedHeight(newHeight)
            val view = recyclerView.getChildAt(0)
            anchorPointValue = (count * (view?.height ?: 0) - panelMinHeight) * 1f / (recyclerView.height - panelMinHeight)
        }
        Logger.log("count=" + count + " collapsedHeight=" + panelMinHeight + " anchorPoint=" + anchorPoint)

        // Let the home controller refresh its panel after a short delay
        recyclerView.postDelayed(Runnable {
            // A local copy lets the type check and the cast act on the same value, even if host
            // changes before the delayed runnable runs.
            val host = host
            if (host is HomeController) {
                (host as HomeController).updatePanelLayout()
            }
        }, 500)
    }

    /**
     * Selections from the adapter's selection callback always go to primaryListener; the name is
     * ignored.
     */
    override fun onItemSelected(trailId: Int, name: String?) {
        if (primaryListener != null) {
            primaryListener!!.onItemSelected(trailId)
        }
    }

    /**
     * This releases the query subscription and the Realm opened in onAttach.
     */
    protected override fun onDestroyView(view: View) {
        super.onDestroyView(view)
        disposable.ensureDisposed()
        realm!!.close()
    }

    var primaryListener: SelectionCallback? = null
    var secondaryListener: SelectionCallback? = null

    override fun setAnchorPoint(value: Float) {
        // Intentionally doing nothing
    }

    /**
     * newInstance stores the ids under idsKey, where trailIds reads them back.
     */
    companion object Factory {
        val idsKey = "SelectedTrailListController.IDS"
        fun newInstance(ids: ArrayList<Int>): SelectedTrailListController {
            val args = BundleBuilder(Bundle())
                    .putIntegerArrayList(idsKey, ids)
                    .build()
            return SelectedTrailListController(args)
        }
    }

    lateinit var toolbar: DetailToolbar
    private val locationCallback = LocationEventRelay()
    /**
     * Sends scrubbed elevation-profile points to EventBus as a LocationHolder, and sends a holder
     * with null when scrubbing ends so listeners can clear the marker.
     */
    private class LocationEventRelay : ScrubListener {
        override fun onPointScrubbed(location: ProfilePoint) {
            EventBus.getDefault().post(LocationHolder(location))
        }

        override fun onScrubEnd() {
            EventBus.getDefault().post(LocationHolder(null))
        }
    }

}
