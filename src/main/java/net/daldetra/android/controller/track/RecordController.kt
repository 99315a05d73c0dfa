/*
 * Records a track and shows it live on a map, with controls to start, pause, resume, finish, save
 * or delete it. Button clicks go to handlers that start or stop TrackerService or call
 * RideModeManager. Screen updates come back through a Realm query on Recording objects: each time
 * the query's results change, the map drawing, chronometer, distance, elevation and button
 * visibility are rebuilt from the first recording. onCreateView must run first to bind every view
 * and listener; onAttach then sets up the map and its subscription, and onDestroyView disposes the
 * subscription and closes the realm. The pendingLoginStart flag links the login dialog to a later
 * LoggedInEvent, so tracking can start after sign-in.
 */
package net.daldetra.android.controller.track

import analytics.AnalyticsLogger
import android.Manifest
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.os.PowerManager
import android.os.SystemClock
import android.provider.Settings
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Chronometer
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.hikingproject.android.R
import formatting.Formatters
import app.measure.HtmlFormatter
import app.measure.MeasurementFormatter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.realm.Realm
import io.realm.RealmResults
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import app.model.Recording
import app.model.computeAscentDescent
import app.model.computeDuration
import app.model.getRecordingStatus
import net.daldetra.android.APScreen
import net.daldetra.android.ensureDisposed
import net.daldetra.android.activity.MainActivity
import net.daldetra.android.activity.MapLifecycleListener
import net.daldetra.android.controller.LoggedInEvent
import net.daldetra.android.controller.ShowRecordEvent
import net.daldetra.android.controller.WorkflowController
import net.daldetra.android.controller.base.BaseController
import net.daldetra.android.controller.base.LoginRequiredDialogController
import net.daldetra.android.controller.base.TrackingBatteryOptimizationDialogController
import net.daldetra.android.controller.base.showErrorDialog
import net.daldetra.android.controller.trail.TrailDetailController
import net.daldetra.android.controller.trail.TrailsNearController
import net.daldetra.android.widget.MapFollowButton
import net.daldetra.android.widget.TwoStateButton
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.AppConfig
import net.daldetra.apcore.LocationTracker
import net.daldetra.apcore.RideModeManager
import net.daldetra.apcore.TrackerNotificationManager
import net.daldetra.apcore.TrackerService
import net.daldetra.apcore.models.RecordingStatus
import net.daldetra.apcore.openDataRealm
import net.daldetra.apcore.openTrackerRealm
import net.daldetra.apcore.ui.view.MapScaleView
import net.daldetra.aputils.map.MapBaseLayer
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import ud.LocationProvider
import util.DensityUtils
import util.GeoConverter

/**
 * Every lateinit view field is bound only in onCreateView, so any handler or map callback that
 * reads one before that call throws UninitializedPropertyAccessException.
 */
class RecordController : BaseController() {
    private lateinit var mapView: MapView
    private lateinit var recordStatsLayout: ConstraintLayout
    private lateinit var elapsedTimeChronometer: Chronometer
    private lateinit var distanceTextView: TextView
    private lateinit var elevationGainTextView: TextView
    private lateinit var followingButton: MapFollowButton
    private lateinit var satelliteButton: TwoStateButton
    private lateinit var recordTipLayout: LinearLayout
    private lateinit var recordTipHeadTextView: AppCompatTextView
    private lateinit var recordTipBlurbTextView: AppCompatTextView
    private lateinit var startButton: ImageButton
    private lateinit var pauseButton: ImageButton
    private lateinit var resumeButton: ImageButton
    private lateinit var finishButton: ImageButton
    private lateinit var mapScaleView: MapScaleView

    private lateinit var saveLayout: LinearLayout
    private lateinit var trackNameEditText: AppCompatEditText
    private lateinit var saveBlurbTextView: AppCompatTextView
    private lateinit var saveButton: AppCompatButton
    private lateinit var deleteButton: AppCompatButton

    /**
     * trackColor, lineWidth and mapPadding stay 0 unless onCreateView finds an activity; setupMap
     * reads them for every polyline and camera fit.
     */
    private var trackColor = 0
    private var lineWidth = 0f
    private var mapPadding = 0
    /**
     * Null when the start pin drawable is missing or bitmap conversion fails; in that case
     * setupMap adds no start marker.
     */
    private var startPointIcon: BitmapDescriptor? = null
    private var startDescription: String? = null
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    private var trackHelper: LocationTracker? = null
    /**
     * Holds the one-shot location request started by the follow button; it can be read from
     * outside but is set only here.
     */
    var mapFollowSubscription: Disposable? = null
        private set
    private var mapLayer = MapBaseLayer.Terrain
    private var realm: Realm? = null
    private var trackerSubscription: Disposable? = null
    /**
     * Set when start is tapped with no user signed in; handleLoggedIn reads and clears it to start
     * the tracker once login finishes.
     */
    private var pendingLoginStart = false
    /**
     * While true, the next tracker emission resets the chronometer from the recorded duration and
     * starts it, then sets this back to false so later emissions don't reset it. Start, resume and
     * view restore set it to true again.
     */
    private var followTrack = true
    private val distanceFormatter: MeasurementFormatter = Formatters.distanceFormat
    private val elevationFormatter: MeasurementFormatter = Formatters.getElevationFormat()
    private val polylines: MutableList<Polyline> = mutableListOf()
    private var markers: MutableList<Marker> = mutableListOf()
    /**
     * Exposed through resultListener; the Boolean argument is ignored and startClicked always
     * runs, and startClicked returns early when the controller is detached.
     */
    private var locationPermissionReturnHandler: (Boolean) -> Unit = { startClicked() }

    override val screen: APScreen get() {
        return APScreen.RecordTab
    }

    override val resultListener: ((Boolean) -> Unit)? get() {
        return locationPermissionReturnHandler
    }

    override fun allowsNavigationBack(): Boolean {
        return false
    }

    /**
     * Stamps the name with the current time in the Formatters date-time format, so each call can
     * give a different name.
     */
    private fun defaultTrackName(): String {
        val dateString = Formatters.createDateTimeFormat().format(System.currentTimeMillis())
        return "My ${AppCore.sport?.itemName} on $dateString"
    }

    /**
     * Bound to the finish button. The name field is filled before finishTrack, so the save layout
     * shows a default name once the Finished status arrives through the tracker subscription.
     */
    private fun resetTrackName() {
        AnalyticsLogger.logFinishedRecordingTrack()

        trackNameEditText.setText(defaultTrackName())
        RideModeManager.finishTrack()
    }

    /**
     * Binding waits for getMapAsync, so taps that come before the map is ready do nothing.
     */
    fun initMapFollowButton(mapFollowButton: MapFollowButton) {
        mapView.getMapAsync { googleMap -> bindFollowButtonClick(mapFollowButton, googleMap) }
    }

    private fun bindFollowButtonClick(button: MapFollowButton, googleMap: GoogleMap) {
        // set the click listener
        button.setOnClickListener { onFollowButtonClicked(googleMap) }
    }

    /**
     * Each tap makes a new LocationProvider and subscription, and the camera moves once to the
     * first location that arrives.
     */
    private fun onFollowButtonClicked(googleMap: GoogleMap) {
        val locationProvider = LocationProvider(activity)

        // A SecurityException thrown while the subscription is built is caught below and shows the
        // same error dialog.
        try {
            // timeout turns a wait longer than 10 seconds into an error, which then takes the
            // error path. observeOn moves the camera and dialog work onto the main thread.
            mapFollowSubscription = locationProvider.observeLocation()
                .timeout(10, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError {
                    releaseMapFollowSubscription()
                    showErrorDialog(
                        "We couldn't determine your location"
                    )
                }
                .subscribe(
                    { location ->
                        googleMap.animateCamera(
                            CameraUpdateFactory.newLatLng(
                                LatLng(location.latitude, location.longitude)
                            )
                        )
                        // Disposing after the first fix makes the button a single recentre, not
                        // continuous following.
                        releaseMapFollowSubscription()
                    },
                    { e ->
                        releaseMapFollowSubscription()
                        showErrorDialog(
                            "We couldn't determine your location"
                        )
                    },
                    { releaseMapFollowSubscription() }
                )
        } catch (e: SecurityException) {
            showErrorDialog("We couldn't determine your location")
        }
    }

    /**
     * Does nothing when no follow request was ever made, since the field is then null.
     */
    private fun releaseMapFollowSubscription() {
        mapFollowSubscription?.ensureDisposed()
    }

    /**
     * With no user, opens the login dialog with the SaveTrack pending action and sets
     * pendingLoginStart. With a user and the service stopped, it sets followTrack and starts
     * TrackerService. With a user and the service already running, nothing happens here.
     */
    private fun checkLoginBeforeStart() {
        if (AppConfig.user == null) {
            val callback: () -> Unit = {}
            showModal(
                LoginRequiredDialogController(
                    TrailDetailController.PendingAction.SaveTrack,
                    isGem = false,
                    detachCallback = callback
                )
            )
            pendingLoginStart = true
        } else if (!TrackerService.running) {
            followTrack = true
            val trackerIntent = Intent(activity, TrackerService::class.java)
            activity?.startService(trackerIntent)
        }
    }

    private fun startClicked() {
        // The steps below show dialogs and change views, so a call while detached (for example
        // from the permission result handler) stops here.
        if (!isAttached) return
        // The battery check runs in a launched coroutine. The login check and analytics below run
        // whether or not that check shows a dialog.
        launch { warnBatteryOptimization() }

        checkLoginBeforeStart()

        AnalyticsLogger.logStartedRecordingTrack()

        // The tip is hidden and the flag cleared on the first start, and onCreateView reads the
        // same flag, so the tip is not shown on later screens.
        AppConfig.run {
            if (showRecordTip) {
                showRecordTip = false
                recordTipLayout.visibility = View.GONE
            }
        }

        activity?.let { mainActivity ->
            // create a pending intent so the user can open the app from the notification tray
            val mainIntent = Intent(mainActivity, MainActivity::class.java)
            // SINGLE_TOP reuses an existing MainActivity at the top of the stack instead of
            // stacking a new one. NEW_TASK lets the notification launch it from outside the app.
            mainIntent.flags =
                Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            // FLAG_IMMUTABLE keeps whoever fires the PendingIntent from changing its Intent. The
            // request code 13 is passed as given.
            val pendingIntent =
                PendingIntent.getActivity(
                    mainActivity,
                    13,
                    mainIntent,
                    PendingIntent.FLAG_IMMUTABLE
                )
            TrackerNotificationManager.setContentIntent(pendingIntent)
        }
    }

    /**
     * Maps a status to the visible controls. null: map buttons and start shown, stats hidden.
     * Active: stats and pause shown. Paused: stats, resume and finish shown. Finished: only the
     * save layout shown, with the map buttons hidden. Any other status returns before any view
     * changes, so the previous visibility stays.
     */
    private fun updateControlsForStatus(status: RecordingStatus?) {
        var showStatsLayout = true
        var showFollowingButton = true
        var showSatButton = true
        var showStartButton = true
        var showPauseButton = false
        var showResumeButton = false
        var showFinishButton = false
        var showSaveLayout = false
        when (status) {
            null -> {
                showStatsLayout = false
                showStartButton = true
            }
            RecordingStatus.Active -> {
                showStartButton = false
                showPauseButton = true
            }
            RecordingStatus.Paused -> {
                showStartButton = false
                showResumeButton = true
                showFinishButton = true
            }
            RecordingStatus.Finished -> {
                showStatsLayout = false
                showFollowingButton = false
                showSatButton = false
                showStartButton = false
                showSaveLayout = true
            }
            else -> return
        }
        recordStatsLayout.visibility = if (showStatsLayout) View.VISIBLE else View.GONE
        followingButton.visibility = if (showFollowingButton) View.VISIBLE else View.GONE
        satelliteButton.visibility = if (showSatButton) View.VISIBLE else View.GONE
        startButton.visibility = if (showStartButton) View.VISIBLE else View.GONE
        pauseButton.visibility = if (showPauseButton) View.VISIBLE else View.GONE
        resumeButton.visibility = if (showResumeButton) View.VISIBLE else View.GONE
        finishButton.visibility = if (showFinishButton) View.VISIBLE else View.GONE
        saveLayout.visibility = if (showSaveLayout) View.VISIBLE else View.GONE
    }

    /**
     * Shows the dialog when no PowerManager is available or the app isn't exempt from battery
     * optimization; its callback opens the system battery optimization settings. Any exception is
     * logged and dropped, so a failed check never stops the start.
     */
    private fun warnBatteryOptimization() {
        activity?.let { context ->
            try {
                val powerManager = ContextCompat.getSystemService(
                    context,
                    PowerManager::class.java
                )
                if (powerManager == null || !powerManager.isIgnoringBatteryOptimizations(context.packageName)) {
                    showModal(
                        TrackingBatteryOptimizationDialogController({
                            startActivity(
                                Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)
                            )
                        })
                    )
                }
            } catch (e: Exception) {
                Logger.error(e)
            }
        }
    }

    /**
     * Bound to the pause button. The chronometer stops at once, before any status arrives. If the
     * service is running it is stopped. Only when the service is not running is
     * RideModeManager.pauseTrack called here.
     */
    private fun stopRecording() {
        AnalyticsLogger.logPausedRecordingTrack()

        elapsedTimeChronometer.stop()
        if (TrackerService.running) {
            val trackerIntent = Intent(activity, TrackerService::class.java)
            if (TrackerService.running) {
                activity?.let { activity -> trackerIntent.let { activity.stopService(it) } }
            }
        } else {
            RideModeManager.pauseTrack()
        }
    }

    private fun resumeRecording() {
        AnalyticsLogger.logResumedRecordingTrack()
        // Makes the next tracker emission reset the chronometer base from computeDuration and
        // restart it.
        followTrack = true
        // use our tracking service to start tracking
        val trackerIntent = Intent(activity, TrackerService::class.java)
        // When the service is already running no intent is sent, so repeated resume taps start
        // nothing new.
        if (!TrackerService.running) {
            activity?.startService(trackerIntent)
        }
    }

    private fun saveClicked() {
        AnalyticsLogger.logSavedTrack()

        // A null or blank field falls back to a fresh defaultTrackName. Any other text is saved as
        // typed, including leading and trailing spaces.
        val editable = trackNameEditText.text
        val trackName: String =
            if (editable != null && editable.isNotBlank()) trackNameEditText.text.toString() else defaultTrackName()
        // saveTrack returns the track's start location, or null. A null result ends the method
        // after the layout and keyboard are hidden, so no nearby-trail check runs.
        val startLocation = RideModeManager.saveTrack(trackName)

        saveLayout.visibility = View.GONE

        activity?.apply {
            val imm =
                getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // The keyboard is hidden through the edit text's window token, so this works while the
            // field still has focus.
            imm.hideSoftInputFromWindow(trackNameEditText.windowToken, 0)
        }

        if (startLocation == null) return
        launch(Dispatchers.Main) {
            var hasTrails = false
            // use closes the data realm even if the query throws. The count is read inside the
            // block because Realm results can't be used after their realm is closed.
            AppCore.openDataRealm().use { dataRealm ->
                val query = TrailsNearController.buildQuery(dataRealm, startLocation)
                if (query != null) hasTrails = query.count() > 0
            }
            // The workflow modal opens only when at least one trail matches the query built around
            // the start location.
            if (hasTrails) {
                withContext(Dispatchers.Main) {
                    val workflowController = WorkflowController.newInstance(startLocation)
                    showModal(workflowController)
                }
            }
        }
    }

    /**
     * Flips between Satellite and Terrain and keeps the button state in step. The map itself
     * changes only after getMapAsync delivers it.
     */
    private fun onSatelliteToggled(button: TwoStateButton) {
        if (mapLayer === MapBaseLayer.Satellite) {
            // switch to terrain view
            mapLayer = MapBaseLayer.Terrain
            button.state = TwoStateButton.State.Off
        } else {
            // switch to satellite view
            mapLayer = MapBaseLayer.Satellite
            button.state = TwoStateButton.State.On
        }
        // update map
        mapView.getMapAsync { googleMap -> applyMapLayer(googleMap) }
    }

    private fun applyMapLayer(googleMap: GoogleMap) {
        // Satellite shows MAP_TYPE_HYBRID, which adds labels over the imagery; every other layer
        // value shows MAP_TYPE_TERRAIN.
        val mapType = if (mapLayer === MapBaseLayer.Satellite) GoogleMap.MAP_TYPE_HYBRID else GoogleMap.MAP_TYPE_TERRAIN
        googleMap.setMapType(mapType)
    }

    private fun moveMapToLastKnownLocation(googleMap: GoogleMap) {
        try {
            // lastLocation can succeed with null when no fix is cached; the camera then stays
            // where it is. A SecurityException from missing permission is only logged.
            fusedLocationClient.lastLocation.addOnSuccessListener { location ->
                if (location != null) {
                    googleMap.moveCamera(
                        CameraUpdateFactory.newLatLng(LatLng(location.latitude, location.longitude))
                    )
                }
            }
        } catch (ex: SecurityException) {
            Logger.warn(ex, "Error getting last location")
        }
    }

    private fun setupMap(googleMap: GoogleMap) {
        activity?.let { activity ->
            // enable my location layer
            if (ContextCompat.checkSelfPermission(
                    activity,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
                == PackageManager.PERMISSION_GRANTED
            ) {
                googleMap.isMyLocationEnabled = true
            }
        }
        // compass is hidden in recording mode
        googleMap.uiSettings.isCompassEnabled = false
        // my location button should be hidden also
        googleMap.uiSettings.isMyLocationButtonEnabled = false
        // set zoom levels
        mapScaleView.minZoom = 2f
        // The scale view covers zoom 2 up to this map's maximum. MapScaleUpdater refreshes it each
        // time the camera comes to rest.
        mapScaleView.maxZoom = googleMap.maxZoomLevel
        // set the map camera listener to update the scale view
        googleMap.setOnCameraIdleListener(MapScaleUpdater(googleMap, mapScaleView))
        // listen to recording events and update polylines
        AppCore.openTrackerRealm().use { trackerRealm ->
            trackerSubscription = trackerRealm.where(
                Recording::class.java
            )
                .findAllAsync()
                .asFlowable()
                .filter { obj: RealmResults<Recording> -> obj.isLoaded }
                .subscribe(
                    { recordings ->
                        for (polyline in polylines) {
                            // clear the old polyline from the map
                            polyline.remove()
                        }
                        // Every emission removes all polylines and markers and rebuilds them from
                        // the data, so the drawing always matches the current recording, at a cost
                        // that grows with the number of samples.
                        polylines.clear()
                        for (marker in markers) marker.remove()
                        markers.clear()
                        // iterate over segments for the recording
                        var setStatus = false
                        if (recordings != null) {
                            if (recordings.isNotEmpty()) {
                                // Only the first recording in the results is shown; any others are
                                // ignored.
                                val track = recordings.first()
                                if (track != null) {
                                    updateControlsForStatus(track.getRecordingStatus())
                                    if (followTrack) {
                                        followTrack = false
                                        // Chronometer counts from its base in elapsedRealtime
                                        // milliseconds, so base = now - duration makes it show
                                        // that much time already elapsed. For example, a duration
                                        // of 90000 starts the display at 01:30.
                                        elapsedTimeChronometer.base =
                                            SystemClock.elapsedRealtime() - track.computeDuration()
                                        elapsedTimeChronometer.start()
                                    }
                                    // A paused track stops the ticking even right after the sync
                                    // above, so the display stays at the recorded duration.
                                    if (track.getRecordingStatus() == RecordingStatus.Paused) {
                                        elapsedTimeChronometer.stop()
                                    }
                                    // update the distance controls
                                    distanceTextView.text = distanceFormatter.formatDouble(
                                        track.distance.toDouble(), true, 0, 1
                                    )
                                    // Element 0 of computeAscentDescent is shown in the gain
                                    // field, truncated toward zero by toInt.
                                    elevationGainTextView.text = elevationFormatter.formatInt(
                                        track.computeAscentDescent().get(0)
                                            .toInt()
                                    )
                                    // draw the recording on the map
                                    val segmentData = track.entries
                                    if (segmentData != null) {
                                        setStatus = true
                                        // create the top right and bottom left points for the camera bounds
                                        var topRight: LatLng? = null
                                        var bottomLeft: LatLng? = null
                                        var initialized = false
                                        var startPoint: LatLng? = null
                                        for (segment in segmentData) {
                                            // draw each segment as a separate polyline
                                            val polyline = ArrayList<LatLng>()
                                            val samples = segment.samples
                                            if (samples != null) {
                                                for (sample in samples) {
                                                    val location = LatLng(
                                                        GeoConverter.yToLatitude(
                                                            sample.y
                                                        ),
                                                        GeoConverter.xToLongitude(
                                                            sample.x
                                                        )
                                                    )
                                                    polyline.add(location)
                                                    // Set once, to the first sample of the first segment
                                                    // that has samples, and not reset between segments.
                                                    if (startPoint == null) startPoint = location
                                                    // initialize the bounds with the first point
                                                    if (!initialized) {
                                                        topRight = location
                                                        bottomLeft = topRight
                                                        initialized = true
                                                    } else {
                                                        val latitude = location.latitude
                                                        if (latitude > topRight!!.latitude) {
                                                            topRight = LatLng(
                                                                latitude,
                                                                topRight.longitude
                                                            )
                                                        }
                                                        if (latitude < bottomLeft!!.latitude) {
                                                            bottomLeft =
                                                                LatLng(latitude, bottomLeft.longitude)
                                                        }
                                                        val longitude = location.longitude
                                                        if (longitude < bottomLeft.longitude) {
                                                            bottomLeft =
                                                                LatLng(bottomLeft.latitude, longitude)
                                                        }
                                                        if (longitude > topRight.longitude) {
                                                            topRight = LatLng(topRight.latitude, longitude)
                                                        }
                                                    }
                                                }
                                            }
                                            // Each segment is drawn as its own polyline, so gaps
                                            // between segments stay unjoined. zIndex 1 draws it
                                            // above shapes left at the default z-index of 0.
                                            val mapPolyline =
                                                PolylineOptions()
                                                    .addAll(polyline)
                                                    .color(trackColor)
                                                    .width(lineWidth)
                                                    .zIndex(1f)
                                                    .clickable(false)
                                            polylines.add(googleMap.addPolyline(mapPolyline))
                                            if (startPoint != null && startPointIcon != null && startDescription != null) {
                                                val marker =
                                                    googleMap.addMarker(
                                                        MarkerOptions()
                                                            .position(startPoint)
                                                            .icon(startPointIcon)
                                                            .title(startDescription)
                                                    )
                                                if (marker != null) markers.add(marker)
                                            }

                                            // move the map so the recording takes up the whole view
                                            if (topRight != null && bottomLeft != null) {
                                                val bounds = LatLngBounds(bottomLeft, topRight)
                                                val boundsUpdate = CameraUpdateFactory.newLatLngBounds(bounds, mapPadding)
                                                googleMap.moveCamera(boundsUpdate)
                                            } else {
                                                moveMapToLastKnownLocation(googleMap)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // With no recording, or none with entries, the controls go back to the
                        // pre-start layout; an empty result also recentres on the last known
                        // location.
                        if (!setStatus) updateControlsForStatus(null)
                        if (recordings == null || recordings.isEmpty()) {
                            updateControlsForStatus(null)
                            moveMapToLastKnownLocation(googleMap)
                        }
                    },
                    { err: Throwable? -> Logger.error(err, "Error in trackerDisposable subscribe") }
                )
        }
    }

    /**
     * The off and on icon ids are assigned as given. Each tap calls onSatelliteToggled, which
     * flips the layer and the button state.
     */
    fun createSatelliteButton(view: View): TwoStateButton {
        val satButton = view.findViewById<TwoStateButton>(R.id.satButton)
        satButton.scaleType = ImageView.ScaleType.CENTER_INSIDE
        // icons for the off and on states
        satButton.offResId = 2131165599
        satButton.onResId = 2131165598
        satButton.setOnClickListener { onSatelliteToggled(satButton) }
        return satButton
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        // Opened here and closed in onDestroyView. Any previous attach's realm and subscription are
        // released first.
        trackerSubscription?.dispose()
        realm?.close()
        realm = AppCore.openTrackerRealm()
        // MapView needs its lifecycle calls passed on by hand. getMapAsync then runs setupMap,
        // which makes a new trackerSubscription on every attach.
        mapView.onResume()
        mapView.getMapAsync { googleMap -> setupMap(googleMap) }
    }

    /**
     * Binds every view field that the other methods use, so it must run before any of them.
     * mapView.onCreate gets no saved state, and an activity that is a MapLifecycleListener is told
     * the MapView exists.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = inflater.inflate(R.layout.controller_record, container, false)
        mapView = view.findViewById(R.id.mapView)
        mapView.onCreate(null)
        val mapLifecycleListener: MapLifecycleListener? = activity as? MapLifecycleListener
        mapLifecycleListener?.onGoogleMapReady(mapView)
        // view references
        recordStatsLayout = view.findViewById(R.id.recordStatsLayout)
        elapsedTimeChronometer = view.findViewById(R.id.elapsedTimeChronometer)
        distanceTextView = view.findViewById(R.id.distanceTextView)
        elevationGainTextView = view.findViewById(R.id.elevationGainTextView)
        followingButton = view.findViewById(R.id.mapFollowButton)
        recordTipLayout = view.findViewById(R.id.recordTipLayout)
        recordTipHeadTextView = view.findViewById(R.id.recordTipHeadTextView)
        recordTipBlurbTextView = view.findViewById(R.id.recordTipBlurbTextView)
        startButton = view.findViewById(R.id.startButton)
        pauseButton = view.findViewById(R.id.pauseButton)
        resumeButton = view.findViewById(R.id.resumeButton)
        finishButton = view.findViewById(R.id.finishButton)
        mapScaleView = view.findViewById(R.id.recordMapScaleView)
        saveLayout = view.findViewById(R.id.saveLayout)
        trackNameEditText = view.findViewById(R.id.trackNameEditText)
        saveBlurbTextView = view.findViewById(R.id.saveBlurbTextView)
        saveButton = view.findViewById(R.id.saveButton)
        deleteButton = view.findViewById(R.id.deleteButton)
        // Stats stay hidden and the chronometer is stopped at base 0 until the tracker
        // subscription delivers a recording.
        recordStatsLayout.visibility = View.GONE
        // set up the chronometer
        elapsedTimeChronometer.stop()
        elapsedTimeChronometer.base = 0
        // colors
        TrackerNotificationManager.setNotificationColor(R.color.colorPrimary)
        // map follow button
        initMapFollowButton(followingButton)
        // satellite button
        satelliteButton = createSatelliteButton(view)
        // Start, pause, resume, finish and save each route to one handler; the clicked view
        // argument is never used.
        startButton.setOnClickListener { view1: View? -> startClicked() }
        pauseButton.setOnClickListener { view1: View? -> stopRecording() }
        resumeButton.setOnClickListener { view1: View? -> resumeRecording() }
        finishButton.setOnClickListener { view1: View? -> resetTrackName() }
        saveButton.setOnClickListener { view1: View? -> saveClicked() }
        // Delete calls flushRealms and hides the save layout without asking for confirmation.
        deleteButton.setOnClickListener {
            RideModeManager.flushRealms()
            saveLayout.visibility = View.GONE
            AnalyticsLogger.logDeletedTrack()
        }
        activity?.let { mainActivity ->
            // record tip
            if (!AppConfig.showRecordTip) {
                recordTipLayout.visibility = View.GONE
            } else {
                // The sport name is lowercased for the tip text, and trail is used when no sport
                // is set.
                val sportName = AppCore.sport?.itemName?.lowercase() ?: "trail"
                recordTipHeadTextView.text =
                    mainActivity.getString(R.string.record_tip_head, sportName)
                recordTipBlurbTextView.text =
                    mainActivity.getString(R.string.record_tip_blurb, sportName)
            }
            // location manager
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(mainActivity)
            trackHelper = LocationTracker(mainActivity)
            trackColor = ContextCompat.getColor(mainActivity, R.color.ap_track)
            // The line width is 2 dp and the camera padding 12 dp, both converted to pixels for
            // this display.
            lineWidth = DensityUtils.dpToPx(2f, mainActivity)
            mapPadding = DensityUtils.dpToPx(12f, mainActivity).toInt()
            startDescription = mainActivity.getString(R.string.record_track_start_desc)
            // start icon
            val trackStartDrawable = AppCompatResources.getDrawable(
                view.context,
                R.drawable.track_start_pin
            )
            // The drawable is drawn at its intrinsic size into an ARGB_8888 bitmap, because
            // BitmapDescriptorFactory takes a bitmap. If fromBitmap throws, the error is logged
            // and the icon stays null.
            startPointIcon = trackStartDrawable?.let { drawable ->
                val w = drawable.intrinsicWidth
                val h = drawable.intrinsicHeight
                drawable.setBounds(0, 0, w, h)
                val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                drawable.draw(canvas)
                try {
                    BitmapDescriptorFactory.fromBitmap(bitmap)
                } catch (ex: Exception) {
                    Logger.error(ex, "Error creating startPointIcon for record tab, ignoring")
                    null
                }
            }
            // This block needs AppCore.sport to be set; the !! throws NullPointerException when it
            // is not.
            val sport = AppCore.sport!!
            val saveBlurb = mainActivity.getString(R.string.record_save_blurb, sport.verb, sport.participantNamePlural, sport.itemName.lowercase())
            // The blurb is parsed as HTML, and LinkMovementMethod makes any links in it respond to
            // taps.
            saveBlurbTextView.text =
                HtmlFormatter.toSpanned(saveBlurb)
            saveBlurbTextView.movementMethod = LinkMovementMethod.getInstance()
            saveButton.text = mainActivity.getString(R.string.record_save_button, sport.itemName)
            // notification titles
            TrackerNotificationManager.setNotificationTitle(mainActivity.getString(R.string.app_name))
        }
        // Starts in the pre-recording layout until the tracker subscription reports a real status.
        updateControlsForStatus(null)
        // Registered once per created view and unregistered in onDestroyView, so the pair must
        // stay matched or events reach a stale controller.
        EventBus.getDefault().register(this)
        return view
    }

    override fun onDestroyView(view: View) {
        EventBus.getDefault().unregister(this)
        super.onDestroyView(view)
        // Releases the subscription and realm opened in onAttach, so no emission touches views
        // that have been torn down.
        trackerSubscription?.dispose()
        realm?.close()
    }

    /**
     * MAIN thread mode delivers the event on the UI thread. The flag is cleared first, so a later
     * LoggedInEvent does nothing unless start was tapped again without a user.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleLoggedIn(event: LoggedInEvent) {
        if (pendingLoginStart) {
            pendingLoginStart = false
            EventBus.getDefault().post(ShowRecordEvent())
            if (!TrackerService.running) {
                // start the tracker service
                val trackerIntent = Intent(activity, TrackerService::class.java)
                activity?.startService(trackerIntent)
            }
        }
    }

    override fun onRestoreViewState(view: View, savedViewState: Bundle) {
        super.onRestoreViewState(view, savedViewState)
        // After the view is recreated, the next tracker emission syncs the chronometer again from
        // the recorded duration.
        followTrack = true
    }
}
