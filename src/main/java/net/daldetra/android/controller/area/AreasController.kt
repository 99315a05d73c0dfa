/*
 * Lists area packages stored in Realm in one RecyclerView, as three stacked sections: installed,
 * US and international, joined by a ConcatAdapter. onAttach opens a package Realm and calls
 * loadData. loadData drops the old adapters and subscriptions, then builds each section from a
 * live Realm query observed on the main thread. onDetach clears the adapters before closing that
 * Realm. Tapping an area posts a PackageEvent on the default EventBus, and edit mode is carried
 * across view-state saves through the installed adapter.
 */
package net.daldetra.android.controller.area

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import androidx.recyclerview.widget.ConcatAdapter

import com.hikingproject.android.R

import app.model.Package

import utils.PackageStateUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.realm.Realm

import oc.PhotoMenu

import net.daldetra.android.APScreen
import net.daldetra.android.adapter.HeaderAreasAdapter
import net.daldetra.android.adapter.AreaViewHolder
import net.daldetra.android.adapter.BaseAreasAdapter
import net.daldetra.android.adapter.DarkAreasAdapter
import net.daldetra.android.controller.PackageEvent
import net.daldetra.android.controller.base.BaseController
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.openPackageRealm
import net.daldetra.aputils.models.PackageState
import net.daldetra.aputils.models.PackageStatus

import org.greenrobot.eventbus.EventBus

import timber.log.Timber

class AreasController : BaseController(), BaseAreasAdapter.AreaClickListener {
    private var recyclerView: RecyclerView? = null
    /**
     * Opened in onAttach and closed in onDetach; every query in loadData reads from it, and while
     * it is null no query is built.
     */
    private var realm: Realm? = null
    private var concatAdapter: ConcatAdapter? = null
    private var installedAdapter: DarkAreasAdapter? = null
    private var availableAdapter: HeaderAreasAdapter? = null
    private var internationalAdapter: HeaderAreasAdapter? = null
    /**
     * Restored from the saved bundle and applied only to the installed adapter when loadData
     * builds it.
     */
    private var editMode = false
    /**
     * Holds the four query subscriptions so clearAdapters can stop them together.
     */
    private val subscriptions = CompositeDisposable()

    override val screen: PhotoMenu get() = APScreen.Areas

    override fun custom_getIsTabbed(): Boolean = false

    override fun onAttach(view: View) {
        super.onAttach(view)
        realm = AppCore.openPackageRealm()
        loadData()
    }

    /**
     * Only posts the selected id; whatever reacts to PackageEvent decides what happens next.
     */
    override fun onAreaSelected(areaId: Int) {
        EventBus.getDefault().post(PackageEvent(areaId))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = inflater.inflate(R.layout.controller_areas, container, false)
        recyclerView = view.findViewById(R.id.recyclerView)

        // The layout manager is set only when the controller has an activity.
        activity?.let { context ->
            recyclerView?.layoutManager = LinearLayoutManager(context)
        }

        return view
    }

    /**
     * Subscriptions are disposed before the Realm they read from is closed.
     */
    override fun onDetach(view: View) {
        clearAdapters()
        realm?.close()
        super.onDetach(view)
    }

    override fun onRestoreViewState(view: View, savedViewState: Bundle) {
        super.onRestoreViewState(view, savedViewState)
        editMode = savedViewState.getBoolean(EDIT_MODE_KEY)
    }

    fun clearAdapters() {
        try {
            // clear disposes the held subscriptions but keeps the composite usable, so loadData
            // can add new ones afterwards; dispose would make later additions be disposed at once.
            subscriptions.clear()
        } catch (ex: Exception) {
            Timber.e(ex, "Error clearing composite subscription")
        }

        installedAdapter?.clearSubscriptions()
        installedAdapter = null
        availableAdapter?.clearSubscriptions()
        availableAdapter = null
        internationalAdapter?.clearSubscriptions()
        internationalAdapter = null
        concatAdapter = null
        // Detaches the old ConcatAdapter so the list stops showing the released sections.
        recyclerView?.adapter = null
    }

    fun loadData() {
        // Clearing first means repeated calls replace the subscriptions instead of stacking
        // duplicates.
        clearAdapters()
        val activity = this.activity
        // Without an activity no adapters are built or attached, so the list stays empty.
        if (activity == null) {
            return
        }
        val adapter = ConcatAdapter()

        var subscription: Disposable? = null
        installedAdapter = DarkAreasAdapter(activity, null, this)
        // Installed means any rawState other than Available or PendingDelete, with at least one
        // trail and a positive total trail length; results keep Realm's order, and emissions that
        // are invalid or not yet loaded are skipped.
        realm?.where(Package::class.java)
                ?.notEqualTo("rawState", PackageState.Available.value)
                ?.notEqualTo("rawState", PackageState.PendingDelete.value)
                ?.greaterThan("numTrails", 0)
                ?.greaterThan("lengthOfAllTrails", 0)
                ?.findAll()
                ?.asFlowable()
                ?.doOnError { e ->
                    Timber.d(e,
                            "Error in Flowable for installed areas in AreaController.loadData")
                }
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.filter { it.isValid }
                ?.filter { it.isLoaded }
                ?.subscribe { installed -> installedAdapter?.areas = installed }
                ?.let { subscription = it }

        // A subscription exists only if the Realm was open.
        subscription?.let { subscriptions.add(it) }
        installedAdapter?.let {
            // Applies the edit mode restored by onRestoreViewState.
            it.editMode = editMode
            adapter.addAdapter(it)
        }

        // Section header text comes from resources; the installed section keeps its default theme.
        availableAdapter = HeaderAreasAdapter(activity.getString(R.string.us_areas), activity, null, this).apply {
            theme = AreaViewHolder.Theme.Light
        }
        var subscription2: Disposable? = null
        // This query has no rawState filter, so an installed US package is listed here as well as
        // in the installed section; results are sorted by title.
        realm?.where(Package::class.java)
                ?.greaterThan("numTrails", 0)
                ?.greaterThan("lengthOfAllTrails", 0)
                ?.equalTo("intl", false)
                ?.findAll()
                ?.sort("title")
                ?.asFlowable()
                ?.doOnError { e ->
                    Timber.d(e,
                            "Error in Flowable for available areas in AreaController.loadData")
                }
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.filter { it.isLoaded }
                ?.filter { it.isValid }
                ?.subscribe { available -> availableAdapter?.areas = available }
                ?.let { subscription2 = it }

        subscription2?.let { subscriptions.add(it) }
        availableAdapter?.let { adapter.addAdapter(it) }

        internationalAdapter = HeaderAreasAdapter(activity.getString(R.string.international_areas),
                activity,
                null,
                this).apply { theme = AreaViewHolder.Theme.Light }
        var subscription3: Disposable? = null
        // Same as the US query but with intl true.
        realm?.where(Package::class.java)
                ?.greaterThan("numTrails", 0)
                ?.greaterThan("lengthOfAllTrails", 0)
                ?.equalTo("intl", true)
                ?.findAll()
                ?.sort("title")
                ?.asFlowable()
                ?.doOnError { e ->
                    Timber.d(e,
                            "Error in Flowable for international areas in AreaController.loadData")
                }
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.filter { it.isLoaded }
                ?.filter { it.isValid }
                ?.subscribe { international -> internationalAdapter?.areas = international }
                ?.let { subscription3 = it }

        subscription3?.let { subscriptions.add(it) }
        internationalAdapter?.let { adapter.addAdapter(it) }

        var subscription4: Disposable? = null
        // Watches every package with no section of its own; each change recomputes the installed
        // adapter's header count.
        realm?.where(Package::class.java)
                ?.sort("rawStatus")
                ?.findAll()
                ?.asFlowable()
                ?.doOnError { th -> Timber.d(th, "Error on main query for AreasController") }
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe { res ->
                    // number of packages whose status is not Errored
                    val erroredStatuses = res.filter { i -> PackageStateUtils.getStatus(i) != PackageStatus.Errored }.size
                    // For example, 5 packages of which 2 report Errored through PackageStateUtils
                    // gives a headerCount of 3.
                    installedAdapter?.headerCount = erroredStatuses
                }
                ?.let { subscription4 = it }

        subscription4?.let { subscriptions.add(it) }

        // Sections show in the order they were added: installed, US, international.
        recyclerView?.adapter = adapter
    }

    override fun onSaveViewState(view: View, outState: Bundle) {
        super.onSaveViewState(view, outState)
        // Saves the installed adapter's current editMode instead of the field, and false when no
        // adapter was built.
        outState.putBoolean(EDIT_MODE_KEY, installedAdapter?.editMode ?: false)
    }

    companion object {
        /**
         * Bundle key shared by save and restore.
         */
        private const val EDIT_MODE_KEY = "AreasController.EDIT_MODE"
    }
}
