/*
 * First-run screen that either refreshes areas listed in a local cache or finds the device's
 * position and downloads the area around it. onAttach picks the path: cached area ids go straight
 * to syncPackages under UpdatingAreas, otherwise a one-shot location request runs and
 * onLocationFound chooses a package to pass to syncPackages. syncPackages marks packages Selected
 * in a Realm transaction and watches Realm until the Selected count matches, then starts
 * PackageSyncManager. Each non-null assignment to state redraws the dialog through showState, and
 * download progress arrives as EventBus ProgressEvents. The Realm, the EventBus registration and
 * both subscriptions are opened in onAttach and released in onDetach, so Realm work is valid only
 * while attached.
 */
package net.daldetra.android.controller

import android.content.Context
import android.content.IntentSender
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import com.google.android.gms.common.api.Status
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.hikingproject.android.R
import com.fenvelio.android.cache.AreaCache
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.realm.Realm
import java.util.concurrent.TimeUnit
import app.measure.MeasurementFormatter
import app.model.Package
import net.daldetra.android.APScreen
import net.daldetra.android.ensureDisposed
import net.daldetra.android.activity.MainActivity
import net.daldetra.android.controller.base.BaseController
import net.daldetra.android.widget.PopupLayout
import net.daldetra.android.widget.TextLinkButtonWhite
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.AppConfig
import net.daldetra.apcore.openPackageRealm
import net.daldetra.apcore.map.isInsidePolygon
import net.daldetra.apcore.models.toAndroidLocation
import net.daldetra.apcore.models.toCoreLocation
import net.daldetra.apcore.sync.packagesync.PackageSyncManager
import app.download.ProgressEvent
import net.daldetra.aputils.LabelType
import net.daldetra.aputils.MeasurementFormattingOptions
import net.daldetra.aputils.MeasurementType
import net.daldetra.aputils.models.PackageState
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import oc.PhotoMenu
import utils.PackageStateUtils

class FirstLaunchController : BaseController() {
    /**
     * Opened in onAttach and closed in onDetach; syncPackages and onLocationFound query it, so
     * they must only run while the controller is attached.
     */
    lateinit var realm: Realm
    override val screen: PhotoMenu get() {
        return APScreen.FirstLaunch
    }

    /**
     * LocationError is reused for failed syncs and failed state writes, not only for a failed
     * location fix, because its screen offers the manual download button.
     */
    enum class State {
        GettingLocation,
        LocationError,
        SyncingArea,
        UpdatingAreas,
        SyncComplete,
    }

    /**
     * Null means nothing has started yet, which onAttach uses to decide whether to check the
     * cache; assigning null stores it without touching the views, while any other value redraws
     * even if it equals the current one.
     */
    var state: State? = null
        set(value) {
            field = value
            if (value == null) return
            showState(value)
        }

    lateinit var dialogView: PopupLayout

    lateinit var titleTextView: TextView
    lateinit var topStatusTextView: TextView
    lateinit var downloadAreasButton: Button
    lateinit var progressSpinner: ProgressBar

    lateinit var hrView: View

    lateinit var subtitleTextView: TextView
    lateinit var subStatusTextView: TextView
    lateinit var progressBar: ProgressBar

    lateinit var exploreButton: Button
    lateinit var downloadOtherAreasButton: TextLinkButtonWhite

    override fun onAttach(view: View) {
        super.onAttach(view)
        EventBus.getDefault().register(this)
        AppCore.openPackageRealm().also {
            realm = it
        }

        // Marks that one of the two start paths below has run, so the final block only redraws an
        // existing state.
        var done = false

        // nothing started yet: check cached areas for updates
        if (state == null) {
            // check for any old areas needing updates
            val models = try {
                // Both a null cache and a thrown error leave models null, which skips the update
                // path.
                AreaCache.loadCache()?.areas
            } catch (e: Exception) {
                // an unreadable cache counts as no cached areas
                null
            }

            // update old areas before finding new areas to download
            if (models != null && models.size > 0) {
                // mapNotNull drops any entry whose id lookup yields null, so the count may be
                // lower than the number of cached entries.
                val toUpdate = models
                    .mapNotNull { it.getInt("id") } // get area id
                // Three ids give "Updating 3 Areas" and one id gives "Updating 1 Area".
                val suffix =
                    "Area" + if (toUpdate.size != 1) "s" else ""
                subtitleTextView.text = "Updating ${toUpdate.size} $suffix"
                // Because the state becomes UpdatingAreas, the sync callback will also call
                // removeOldFiles once the downloads finish.
                syncPackages(toUpdate, State.UpdatingAreas)
                done = true
            }
        }

        // get location and sync the matching area if we haven't started an update
        if (!done && location == null && (state == null || state == State.GettingLocation)) {
            // Reached only when no update started and no fix is stored, so re-attaching after a
            // fix does not request the location again, while a detach during GettingLocation
            // restarts the request.
            state = State.GettingLocation
            val provider = ud.LocationProvider(activity)

            // Asks for a single location update; the whole chain below is also cut off after ten
            // seconds by the timeout.
            val locationRequest = LocationRequest
                .create()
                .setPriority(100)
                .setNumUpdates(1)
                .setInterval(100)

            // The settings check runs first, then flatMap requests the fix, and results are
            // delivered on the main thread so handlers can touch the views.
            locationSubscription =
                provider.checkLocationSettings(com.google.android.gms.location.LocationSettingsRequest.Builder().addLocationRequest(locationRequest).setAlwaysShow(true).build())
                    .doOnNext { locationSettingsResult ->
                        val status: Status = locationSettingsResult.status

                        // Shows the system dialog for turning location on; its answer goes to the
                        // activity under RequestEnableGpsId, and the chain continues into flatMap
                        // without waiting for it.
                        if (status.statusCode == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                            try {
                                activity?.run {
                                    status.startResolutionForResult(
                                        this,
                                        MainActivity.RequestEnableGpsId
                                    )
                                }
                            } catch (e: IntentSender.SendIntentException) {
                                timber.log.Timber.e("Error starting settings activity $e")
                            }
                        }
                    }
                    .flatMap {
                        provider.getUpdatedLocation(locationRequest)
                    }
                    .doOnError { e ->
                        if (state == State.GettingLocation) {
                            // Checked against GettingLocation so a late error cannot overwrite a
                            // state the sync has already moved to; the subscribe error handler
                            // repeats the same guard.
                            timber.log.Timber.e(e, "Location error: $e")
                            state = State.LocationError
                        }
                    }
                    .timeout(10, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // Stored before onLocationFound so the Explore button can pass it on and a
                        // later attach skips a new request.
                        location = it
                        onLocationFound(location!!)
                    }, {
                        if (state == State.GettingLocation) {
                            timber.log.Timber.w("Location error: $it")
                            state = State.LocationError
                        }
                    }, {
                        // A stream that completes without emitting a location is treated as a
                        // location failure.
                        if (state == State.GettingLocation) {
                            state = State.LocationError
                        }
                    })
            done = true
        }

        // After a detach and re-attach the views are freshly inflated, so the existing state is
        // drawn again.
        if (!done && state != null) {
            state?.let { showState(it) }
        }
    }

    var location: Location? = null
    private var locationSubscription: Disposable? = null

    var syncSubscription: Disposable? = null

    /**
     * The Realm listener is created before the transaction so it sees the commit. It counts every
     * package in the Selected state, not only those in ids: with ids [42] and no prior selections,
     * the commit yields one row, 1 equals ids.size, and the sync starts. The default target is
     * SyncingArea; the cache path passes UpdatingAreas.
     */
    fun syncPackages(
        ids: List<Int>,
        targetState: State = State.SyncingArea
    ) {
        // setup listener for updates
        syncSubscription = realm.where(Package::class.java)
            .equalTo("rawState", PackageState.Selected.value)
            .findAll()
            .asFlowable()
            .subscribe { synced ->
                // once every requested package is selected, start the sync
                if (synced.size == ids.size &&
                    (this@FirstLaunchController.state == null ||
                            this@FirstLaunchController.state == State.GettingLocation)
                ) {
                    // Setting the state first also blocks a second start, since the guard above
                    // accepts only null or GettingLocation.
                    this@FirstLaunchController.state = targetState
                    syncSubscription?.ensureDisposed()

                    // start sync
                    PackageSyncManager.syncPackages { result, errors ->
                        timber.log.Timber.d("Sync complete $result")
                        // Old storage is removed only on the update path.
                        if (this@FirstLaunchController.state == State.UpdatingAreas) removeOldFiles()
                        // The sync callback may not run on the main thread, so the state change
                        // goes through the activity's UI thread; with no activity the state stays
                        // unchanged.
                        activity?.runOnUiThread {
                            this@FirstLaunchController.state =
                                if (errors.size > 0) State.LocationError else State.SyncComplete
                        }
                    }
                }
            }

        // Only packages that are currently Available are switched to Selected; ids that are
        // missing or in another state are left as they are.
        try {
            realm.beginTransaction()
            ids.forEach { key ->
                realm.where(Package::class.java)
                    .equalTo("id", key)
                    .equalTo("rawState", PackageState.Available.value)
                    .findFirst()?.let {
                        // mark the available package as selected
                        PackageStateUtils.setState(it, PackageState.Selected)
                    }
            }
            realm.commitTransaction()
        } catch (e: Exception) {
            timber.log.Timber.e(e, "Error setting package state")
            this@FirstLaunchController.state = State.LocationError
        } finally {
            // After a successful commit no transaction is open, so this rolls back only when an
            // exception hit before the commit.
            if (realm.isInTransaction) realm.cancelTransaction()
        }
    }

    /**
     * Every call first hides the two finish buttons and shows the top status and divider, then
     * each branch sets the remaining views for its state.
     */
    fun showState(state: State) {
        exploreButton.visibility = View.GONE
        downloadOtherAreasButton.visibility = View.GONE
        topStatusTextView.visibility = View.VISIBLE
        hrView.visibility = View.VISIBLE

        when (state) {
            State.GettingLocation -> {
                topStatusTextView.text = topStatusTextView.resources.getText(R.string.getting_location)
                downloadAreasButton.visibility = View.GONE
                progressSpinner.visibility = View.VISIBLE
                subStatusTextView.visibility = View.GONE
                subtitleTextView.visibility = View.GONE
                progressBar.visibility = View.GONE
            }

            State.LocationError -> {
                // The listener is told on every redraw of this state, including the one after a
                // re-attach.
                listener?.onLocationError()

                topStatusTextView.text = topStatusTextView.resources.getText(R.string.location_error)
                downloadAreasButton.visibility = View.VISIBLE
                subStatusTextView.visibility = View.GONE
                subtitleTextView.visibility = View.GONE
                progressBar.visibility = View.GONE
                progressSpinner.visibility = View.GONE
            }

            State.SyncingArea -> {
                progressSpinner.visibility = View.GONE
                topStatusTextView.text =
                    topStatusTextView.resources.getText(R.string.area_downloading)
                downloadAreasButton.visibility = View.GONE
                subStatusTextView.visibility = View.VISIBLE
                subtitleTextView.visibility = View.VISIBLE
                progressBar.visibility = View.VISIBLE
                progressSpinner.visibility = View.GONE
                progressBar.progress = 0
            }

            State.UpdatingAreas -> {
                progressSpinner.visibility = View.GONE
                topStatusTextView.text = topStatusTextView.resources.getText(R.string.updating_areas)
                downloadAreasButton.visibility = View.GONE
                subStatusTextView.visibility = View.VISIBLE
                subtitleTextView.visibility = View.VISIBLE
                progressBar.visibility = View.VISIBLE
                progressSpinner.visibility = View.GONE

                // Hides the sub-status again after the shared block made it visible; the subtitle
                // keeps the "Updating N Areas" text set in onAttach.
                subStatusTextView.visibility = View.GONE
                progressBar.progress = 0
            }

            State.SyncComplete -> {
                progressSpinner.visibility = View.GONE
                topStatusTextView.visibility = View.GONE
                subStatusTextView.visibility = View.GONE
                subtitleTextView.visibility = View.GONE
                progressBar.visibility = View.GONE
                hrView.visibility = View.GONE
                downloadAreasButton.visibility = View.GONE
                exploreButton.visibility = View.VISIBLE
                downloadOtherAreasButton.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Binds every view the controller writes to; these lateinit fields must be set before onAttach
     * or any state change touches them.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup
    ): View {
        val view = inflater.inflate(R.layout.controller_first_launch, container, false)
        dialogView = view.findViewById(R.id.dialog)
        dialogView.closeButton.setOnClickListener {
            if (router.hasRootController()) {
                router.popCurrentController()
            }
        }
        // The close button is wired to pop this controller but hidden, so the user cannot dismiss
        // the screen from it.
        dialogView.closeButton.visibility = View.GONE
        titleTextView = dialogView.findViewById(R.id.titleTextView)
        // Requires AppCore.app to be set; otherwise the non-null assertion throws during
        // inflation.
        titleTextView.text = titleTextView.resources.getString(
            R.string.welcome_message,
            AppCore.app!!.displayName
        )
        topStatusTextView = dialogView.findViewById(R.id.topStatusTextView)
        downloadAreasButton = dialogView.findViewById(R.id.downloadAreasButton)
        progressSpinner = dialogView.findViewById(R.id.progressSpinner)
        progressBar = dialogView.findViewById(R.id.progressBar)
        subStatusTextView = dialogView.findViewById(R.id.subStatusTextView)
        subtitleTextView = dialogView.findViewById(R.id.subtitleTextView)
        hrView = dialogView.findViewById(R.id.hrView)
        exploreButton = dialogView.findViewById(R.id.exploreButton)
        downloadOtherAreasButton = dialogView.findViewById(R.id.downloadOtherAreasButton)

        exploreButton.setOnClickListener { listener?.onExplore(location) }
        downloadAreasButton.setOnClickListener { listener?.onDownloadAreas() }
        downloadOtherAreasButton.setOnClickListener { listener?.onDownloadAreas() }

        // swallow the click if it hits the background
        view.setOnClickListener { }

        return view
    }

    var listener: FirstLaunchListener? = null

    /**
     * Unregistering and disposing before closing the Realm stops queued callbacks from querying a
     * closed Realm.
     */
    override fun onDetach(view: View) {
        super.onDetach(view)
        EventBus.getDefault().unregister(this)

        locationSubscription?.ensureDisposed()
        syncSubscription?.ensureDisposed()
        realm.close()
    }

    /**
     * Any failure is only logged, so the sync result is reported whether or not the old files were
     * removed.
     */
    fun removeOldFiles() {
        try {
            // remove legacy sqlite db if exists
            AppCore.appContext!!.deleteDatabase("storage.db")

            // remove old assets dir
            val docs = AppCore.appContext!!.getDir("documents", Context.MODE_PRIVATE)
            timber.log.Timber.d("Removing old assets dir $docs")
            if (docs.exists()) {
                docs.deleteRecursively()
            }
        } catch (e: Exception) {
            timber.log.Timber.e(e, "Error removing old files")
        }
    }

    override fun onRestoreViewState(view: View, savedViewState: Bundle) {
        super.onRestoreViewState(view, savedViewState)
        // A key missing from the bundle yields null, which leaves the text empty.
        subStatusTextView.text = savedViewState.getString(subStatusKey)
        subtitleTextView.text = savedViewState.getString(subtitleKey)
    }

    override fun onSaveViewState(view: View, outState: Bundle) {
        super.onSaveViewState(view, outState)
        outState.putString(subtitleKey, subtitleTextView.text.toString())
        outState.putString(subStatusKey, subStatusTextView.text.toString())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onProgressEvent(e: ProgressEvent) {
        // Truncates toward zero, so a progress of 0.425 sets the bar to 42.
        val progressInt = (e.progress * 100).toInt()
        progressBar.progress = progressInt
    }

    /**
     * Picks the nearest package whose route polygon contains the location, falling back to the
     * nearest package overall; with no packages at all the state becomes LocationError.
     */
    fun onLocationFound(location: Location) {
        // sort packages by distance from the location
        val packages = realm.where(Package::class.java)
            .findAll()
            .sortedWith { lhs, rhs ->
                compareValues(
                    location.distanceTo(lhs.toAndroidLocation()),
                    location.distanceTo(rhs.toAndroidLocation())
                )
            }

        var selectedPackage: Package? = packages.firstOrNull()

        // check for matching area
        for (pkg in packages) {
            val points = pkg.parseRoutePoints()
            if (location.toCoreLocation().isInsidePolygon(points)) {
                selectedPackage = pkg
                break
            }
        }
        val selected = selectedPackage
        if (selected != null) {
            val key = selected.id

            subtitleTextView.text = selected.title
            val distanceFormatter = MeasurementFormatter(
                MeasurementType.Distance,
                AppConfig.measurementSystem,
                LabelType.Long,
                listOf(MeasurementFormattingOptions.LabelSpace)
            )
            // Rounds the combined trail length to whole units with a long label, giving text such
            // as the distance followed by "of" and the plural item name.
            val distance = distanceFormatter.formatInt(
                selected.lengthOfAllTrails,
                minDecimalPlaces = 0,
                maxDecimalPlaces = 0
            )
            subStatusTextView.text = "$distance of ${AppCore.app!!.sport.itemNamePlural}"

            // The listener hears of the choice before the sync starts, and the title and distance
            // are already shown under the subtitle and sub-status views.
            listener?.onPackageSelected(selected)

            // sync packages
            syncPackages(listOf(key))
        } else {
            state = State.LocationError
        }
    }

    companion object {
        private val bestTitleKey = "FirstLaunchController.BEST_TITLE"
        /**
         * These keys store the subtitle and sub-status texts across view state save and restore.
         */
        private val subtitleKey = "FirstLaunchController.SUBTITLE"
        private val subStatusKey = "FirstLaunchController.SUBSTATUS"
    }
}
