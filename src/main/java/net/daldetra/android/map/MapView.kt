/*
 * Wraps the Google Maps view: it requests the map asynchronously when constructed, and once the
 * map arrives it builds a set of marker and overlay managers and registers itself for camera,
 * click and selection callbacks. Camera moves and map clicks are fanned out to those managers,
 * while their selection callbacks come back here, clear the elevation scrubber marker and are
 * forwarded to an external SelectionListener. Padding is kept in fields so it survives until the
 * map exists, and the scale view is refreshed on every camera change and faded out by a
 * three-second timer. The lateinit managers exist only after setupMap has run, so members that
 * touch them need the map to be ready first.
 */
package net.daldetra.android.map

import android.app.Activity
import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.LayoutInflater
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import app.map.PaddingUpdate
import app.map.ScrubberInfoWindowAdapter
import app.measure.milesToMeters
import mapevents.BaseMapListener
import trail.elevation.ProfilePoint
import logging.Logger
import geo.GeoPoint
import net.daldetra.android.R
import net.daldetra.android.dpToPx
import net.daldetra.android.controller.trail.BoundingBox
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.AppConfig
import net.daldetra.apcore.openDataRealm
import net.daldetra.apcore.map.AreaMarkerManager
import net.daldetra.apcore.map.GemMarkerLayer
import net.daldetra.apcore.map.GemSelectionListener
import net.daldetra.apcore.map.NearbyPackageFinder
import net.daldetra.apcore.map.PackageSelectionListener
import net.daldetra.apcore.map.PhotoMarkerOverlay
import net.daldetra.apcore.map.PhotoSelectionListener
import net.daldetra.apcore.map.HighlightListener
import net.daldetra.apcore.map.SymbolMarkerLayer
import net.daldetra.apcore.map.SymbolSelectionListener
import net.daldetra.apcore.map.TrackOverlay
import net.daldetra.apcore.map.ZenleTroManager
import net.daldetra.apcore.map.metersPerPixel
import net.daldetra.apcore.models.toLatLng
import net.daldetra.apcore.models.toLatLngBounds
import net.daldetra.apcore.ui.view.MapScaleView
import net.daldetra.aputils.map.MapBaseLayer

class MapView(context: Context, attrs: AttributeSet) : com.google.android.gms.maps.MapView(context, attrs),
    GoogleMap.OnCameraIdleListener, GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnCameraMoveListener,
    HighlightListener, GemSelectionListener, PhotoSelectionListener, SymbolSelectionListener, PackageSelectionListener {
    /**
     * Stays null until getMapAsync hands the map to setupMap; the safe calls on it below do
     * nothing before then.
     */
    var googleMap: GoogleMap? = null
    /**
     * Filled once in setupMap, and the order matters: onMarkerClick asks the managers in this
     * order and stops at the first one that handles the click.
     */
    val itemManagers = mutableListOf<BaseMapListener>()
    var mapScaleView: MapScaleView? = null
    var trailManager: ZenleTroManager? = null
    lateinit var photoManager: PhotoMarkerOverlay
    lateinit var areaManager: AreaMarkerManager
    lateinit var gemManager: GemMarkerLayer
    lateinit var symbolManager: SymbolMarkerLayer
    lateinit var trackManager: TrackOverlay
    lateinit var uninstalledPackageManager: NearbyPackageFinder
    /**
     * Created lazily by setScrubberLocation on the first non-null point and removed again when the
     * point is cleared.
     */
    var scrubberMarker: Marker? = null
    var scrubberPoint: ProfilePoint? = null
    /**
     * The last padding applied, one field per side, so a single-side update keeps the other three
     * and setupMap can apply padding that was set before the map was ready.
     */
    var topPadding = 0
    var leftPadding = 0
    var rightPadding = 0
    var bottomPadding = 0
    var mapReadyListener: MapReadyListener? = null
    var selectionListener: SelectionListener? = null
    lateinit var scrubberInfoWindowAdapter: ScrubberInfoWindowAdapter
    /**
     * Restarted on every camera move; if nothing cancels it first, it hides the scale view after
     * three seconds.
     */
    var scaleCountdownTimer: CountDownTimer? = null

    init {
        initMap()
    }

    /**
     * Reloads ride trails only once the map has been set up.
     */
    fun pause() {
        if (googleMap != null) {
            trailManager?.loadRideTrails()
        }
    }

    /**
     * Replays a camera move so the managers and the scale view catch up with the current camera,
     * but only when the map can report a camera position.
     */
    fun resume() {
        if (googleMap?.cameraPosition != null) {
            onCameraMove()
        }
        trailManager?.refreshOnUi()
    }

    /**
     * Focus on the indicated gem.
     */
    fun moveToGem(id: Int, position: LatLng) {
        // Zooms to the gem layer's minimum zoom level, centred on the gem, and selects it before
        // the animation starts.
        val cu = CameraUpdateFactory.newLatLngZoom(position, GemMarkerLayer.MIN_ZOOM.toFloat())
        gemManager.selectGem(id)
        googleMap?.animateCamera(cu)
    }

    /**
     * The parameter shadows the bottomPadding field. Bounds are fitted with a 30 dp margin using
     * dimensions, which falls back to display size before layout. The highlight and the padding
     * change are posted, so they run on a later message-loop pass, after the camera animation has
     * been started.
     */
    fun animateToBounds(trailId: Int, bounds: LatLngBounds, bottomPadding: Int) {
        val dimensions = dimensions
        val cameraBounds = CameraUpdateFactory.newLatLngBounds(bounds, dimensions.width, dimensions.height, 30.dpToPx())
        googleMap?.animateCamera(cameraBounds)
        post {
            trailManager?.highlight(listOf(trailId))
            updateBottomPadding(bottomPadding)
        }
    }

    fun showScaleView() {
        mapScaleView?.animate()?.alpha(1f)
    }

    fun updateBottomPadding(amount: Int) {
        // Keeps the other three sides. PaddingUpdate takes top, bottom, left, right, while
        // setPadding takes left, top, right, bottom.
        applyPadding(PaddingUpdate(topPadding, amount, leftPadding, rightPadding))
    }

    /**
     * The fields are written even when there is no map yet, so setupMap can push these values
     * later.
     */
    fun applyPadding(padding: PaddingUpdate) {
        rightPadding = padding.r
        leftPadding = padding.l
        bottomPadding = padding.b
        topPadding = padding.t
        googleMap?.setPadding(leftPadding, topPadding, rightPadding, bottomPadding)
    }

    fun updateTopPadding(amount: Int) {
        applyPadding(PaddingUpdate(amount, bottomPadding, leftPadding, rightPadding))
    }

    /**
     * Clears the scrubber before forwarding, and does the same in the other single-item selection
     * callbacks below.
     */
    override fun onGemSelected(id: Int?) {
        setScrubberLocation(null)
        selectionListener?.onGemSelected(id)
    }

    override fun onSymbolSelected(symbolId: String?) {
        setScrubberLocation(null)
        selectionListener?.onSymbolSelected(symbolId)
    }

    /**
     * Only an empty list clears the scrubber. The forward is posted, so the listener runs after
     * the current event has finished.
     */
    override fun onHighlight(ids: List<Int>) {
        if (ids.isNullOrEmpty()) {
            setScrubberLocation(null)
        }
        val newIds = ids ?: emptyList()
        post { selectionListener?.onItemsSelected(newIds) }
    }

    /**
     * Needs the map to be set. Cancelling the hide timer leaves the scale visible once the camera
     * settles.
     */
    override fun onCameraIdle() {
        val mapAdapter = googleMap!!
        val newCamera = mapAdapter.cameraPosition
        mapScaleView?.updateScale(newCamera.zoom, googleMap!!.metersPerPixel())
        showScaleView()
        scaleCountdownTimer?.cancel()
    }

    override fun onIdSelected(id: Int?) {
        setScrubberLocation(null)
        selectionListener?.onPhotoSelected(id)
    }

    /**
     * Passed straight through; unlike the other selections, this leaves the scrubber in place.
     */
    override fun onPackageSelected(packageId: Int?, alreadyPrompted: Boolean, trailCount: Int) {
        selectionListener?.onPackagePrompt(packageId, alreadyPrompted, trailCount)
    }

    /**
     * Every manager gets the click, whereas a marker click stops at the first manager that handles
     * it.
     */
    override fun onMapClick(position: LatLng) {
        for (listener in itemManagers) {
            listener.onMapClick(position)
        }
    }

    /**
     * Before layout, width and height are 0, so the display metrics are used for whichever side is
     * zero. For example, width 1080 and height 0 gives height heightPixels. If the context is not
     * an Activity, the metrics stay at 0.
     */
    val dimensions: Dimensions
        get() {
            var height = height
            var width = width
            if (height == 0 || width == 0) {
                val metrics = DisplayMetrics()
                val act = context as? Activity
                act?.windowManager?.defaultDisplay?.getMetrics(metrics)
                if (height == 0) height = metrics.heightPixels
                if (width == 0) width = metrics.widthPixels
            }
            return Dimensions(width, height)
        }

    /**
     * Returning true reports the click as consumed to GoogleMap. any() stops at the first manager
     * that returns true, so later managers never see that click.
     */
    override fun onMarkerClick(marker: Marker): Boolean {
        setScrubberLocation(null)
        return itemManagers.any {
            it.onMarkerClick(marker)
        }
    }

    /**
     * Compared by value, so two instances with the same width and height are equal.
     */
    class Dimensions(val width: Int, val height: Int) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Dimensions) return false
            return width == other.width && height == other.height
        }

        override fun hashCode(): Int {
            // For example, 1080 by 1920 hashes to 1080 * 31 + 1920 = 35400.
            return width.hashCode() * 31 + height.hashCode()
        }

        override fun toString(): String {
            return "MapDimensions(width=$width, height=$height)"
        }

    }

    /**
     * Managers are notified first, then the scale is updated. The old timer is cancelled before a
     * new one is made, so only one pending hide exists at a time, and it fires three seconds after
     * the latest move unless onCameraIdle cancels it.
     */
    override fun onCameraMove() {
        val mapAdapter = googleMap!!
        val newCamera = mapAdapter.cameraPosition
        for (listener in itemManagers) {
            listener.onCameraMove()
        }
        mapScaleView?.updateScale(newCamera.zoom, googleMap!!.metersPerPixel())
        scaleCountdownTimer?.cancel()
        scaleCountdownTimer = object : CountDownTimer(3000, 3000) {
            override fun onTick(millisUntilFinished: Long) {/* Nothing to do */
            }

            override fun onFinish() {
                hideScaleView()
            }
        }
        scaleCountdownTimer!!.start()
    }

    fun applyMapType() {
        // Chooses between two map type constants depending on the configured base layer.
        // Afterwards the photo overlay is refreshed through its camera-move hook, but only if the
        // map has a camera.
        val type = if (AppConfig.baseLayer == MapBaseLayer.Satellite) 4 else 3
        googleMap?.setMapType(type)
        if (googleMap?.cameraPosition != null) {
            photoManager.onCameraMove()
        }
    }

    /**
     * Captures the visible bounds and at most one kind of selection, checked in the order trail,
     * gem, symbol, photo; the first kind with a selection wins. Any exception is logged, and the
     * state is returned with whatever had been filled in before it.
     */
    val state: MapState
        get() {
            val state = MapState()
            state.bounds = googleMap?.projection?.visibleRegion?.latLngBounds
            try {
                if ((trailManager?.getHighlighted()?.size ?: 0) > 0) {
                    // Trail ids pass through a set, so duplicates are dropped and the resulting
                    // list order is not tied to the highlight order.
                    val ids = trailManager?.getHighlighted()?.map { it.trailId.toString() }?.toSet()
                    state.selectionType = MapState.SelectionType.Trail
                    state.selectedIds = if (ids != null) ArrayList(ids) else ArrayList<String>()
                } else if (gemManager.getSelectedMarker() != null) {
                    val markerMap = gemManager.markersById
                    val gemId = markerMap.getKeyForValue(gemManager.getSelectedMarker()!!)
                    state.selectionType = MapState.SelectionType.Gem
                    state.selectedIds = arrayListOf(gemId.toString())
                } else if (symbolManager.selectedMarker != null) {
                    val markerMap = symbolManager.markers
                    val id = markerMap.getKeyForValue(symbolManager.selectedMarker!!)!!
                    state.selectionType = MapState.SelectionType.Symbol
                    state.selectedIds = arrayListOf(id)
                } else if (photoManager.selectedMarker != null) {
                    val markerMap = photoManager.markers
                    val photoId = markerMap.getKeyForValue(photoManager.selectedMarker!!.marker)!!
                    state.selectionType = MapState.SelectionType.Photo
                    state.selectedIds = arrayListOf(photoId.toString())
                }
            } catch (e: Exception) {
                Logger.logException(e, "Error getting map state")
            }
            return state
        }

    /**
     * The adapter gets the point before the marker is created or moved, so the info window shown
     * next reflects the new point. The marker is added once and then only repositioned; a null
     * point removes it and resets the field so the next point adds a new one.
     */
    fun setScrubberLocation(scrubberPoint: ProfilePoint?) {
        this.scrubberPoint = scrubberPoint
        scrubberInfoWindowAdapter.setScrubberPoint(this.scrubberPoint)
        if (scrubberPoint != null) {
            if (scrubberMarker == null) {
                scrubberMarker = googleMap?.addMarker(
                    MarkerOptions()
                        .position(scrubberPoint.toLatLng())
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.scrubber))
                )
                scrubberInfoWindowAdapter.setMarker(scrubberMarker)
            } else {
                scrubberMarker?.position = scrubberPoint.toLatLng()
            }
            scrubberMarker?.showInfoWindow()
        } else {
            scrubberMarker?.remove()
            scrubberMarker = null
        }
    }

    /**
     * Maps must initialize before anything else; if Play services are unavailable, the method
     * returns with no managers built and mapReadyListener is not called. moveToDefaultBounds uses
     * googleMap!!, so the assignment above has to come first.
     */
    @Synchronized
    fun setupMap(map: GoogleMap) {
        googleMap = map
        try {
            MapsInitializer.initialize(context)
        } catch (e: GooglePlayServicesNotAvailableException) {
            Logger.logError(e, "Error initializing map")
            return
        }
        moveToDefaultBounds()
        map.setOnCameraIdleListener(this)
        map.setOnCameraMoveListener(this)
        map.setOnMarkerClickListener(this)
        map.setOnMapClickListener(this)
        map.uiSettings.isCompassEnabled = false
        map.uiSettings.isMyLocationButtonEnabled = false
        trailManager = ZenleTroManager(context, map)
        areaManager = AreaMarkerManager(context, map)
        photoManager = PhotoMarkerOverlay(context, map, R.drawable.photo_marker)
        gemManager = GemMarkerLayer(context, map)
        symbolManager = SymbolMarkerLayer(context, map)
        trackManager = TrackOverlay(context, map)
        uninstalledPackageManager = NearbyPackageFinder(context, map)
        // This order sets the marker-click priority: trails first and the nearby-package finder
        // last.
        itemManagers.addAll(listOf(
            trailManager!!,
            areaManager,
            photoManager,
            gemManager,
            symbolManager,
            trackManager,
            uninstalledPackageManager,
        ))
        val inflater = LayoutInflater.from(context)
        scrubberInfoWindowAdapter = ScrubberInfoWindowAdapter(inflater)
        map.setInfoWindowAdapter(scrubberInfoWindowAdapter)
        // Routes each manager's selection events back into this view's callbacks.
        trailManager!!.setSelectionListener(this)
        photoManager.selectionListener = this
        symbolManager.listener = this
        gemManager.listener = this
        uninstalledPackageManager.listener = this
        // Applies any padding that was stored before the map arrived.
        googleMap?.setPadding(leftPadding, topPadding, rightPadding, bottomPadding)
        applyMapType()
        mapScaleView?.minZoom = 2f
        // Limits the scale view's zoom range to between 2 and the map's maximum zoom level.
        mapScaleView?.maxZoom = map.maxZoomLevel
        enableMyLocation()
        // Notified last, once every manager and listener is wired up.
        mapReadyListener?.onMapReady()
    }

    fun initMap() {
        getMapAsync { map -> setupMap(map) }
    }

    interface SelectionListener {
        fun onGemSelected(id: Int?)

        fun onPhotoSelected(id: Int?)

        fun onItemsSelected(ids: List<Int>)

        fun onSymbolSelected(symbolId: String?)

        fun onPackagePrompt(id: Int?, alreadyPrompted: Boolean, trailCount: Int)
    }

    /**
     * Tries radii of 1, 2, 4 and so on up to 256 miles, nine tries in all, and returns the first
     * box holding five or more trails; if no radius reaches five, the result is null. When
     * trailManager is null, every count is 0. The realm is closed in finally, even if a query
     * throws.
     */
    fun findTrailBounds(location: GeoPoint): LatLngBounds? {
        val realm = AppCore.openDataRealm()
        var radius = 1
        var box: LatLngBounds? = null
        try {
            // Widen the search radius until it holds at least five trails.
            while (radius < 512) {
                val boundingBox = BoundingBox(location, milesToMeters(radius.toDouble()).toInt())
                val trails = trailManager?.queryTrails(realm, boundingBox.toLatLngBounds())?.size ?: 0
                if (trails >= 5) {
                    box = boundingBox.toLatLngBounds()
                    break
                }
                radius *= 2
            }
        } finally {
            realm.close()
        }
        return box
    }

    /**
     * Fits a fixed region to the full display size with no padding, using moveCamera, so there is
     * no animation. The map must already be set.
     */
    fun moveToDefaultBounds() {
        val width = resources.displayMetrics.widthPixels
        val height = resources.displayMetrics.heightPixels
        val bounds = LatLngBounds(
            LatLng(8.450730000214477, -127.38305144011973),
            LatLng(69.00242171306705, -72.41524323821068))
        val cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, 0)
        googleMap!!.moveCamera(cu)
    }

    /**
     * Clears every kind of selection that state can report, and the scrubber too.
     */
    fun clearSelection() {
        trailManager?.clearHighlights()
        symbolManager.deselectMarker()
        gemManager.deselectMarker()
        photoManager.deselectMarker()
        setScrubberLocation(null)
    }

    /**
     * If location permission has not been granted, setting the flag throws SecurityException; it
     * is logged and the map runs without the location dot.
     */
    fun enableMyLocation() {
        try {
            googleMap?.isMyLocationEnabled = true
        } catch (e: SecurityException) {
            Logger.logMessage("Location services not authorized, cannot show blue dot")
        }
    }

    /**
     * Fades the scale out instead of removing it, so showScaleView can fade it back in.
     */
    fun hideScaleView() {
        mapScaleView?.animate()?.alpha(0f)
    }

    /**
     * Called once at the end of a setupMap that got past map initialization.
     */
    interface MapReadyListener {
        fun onMapReady()
    }
}
