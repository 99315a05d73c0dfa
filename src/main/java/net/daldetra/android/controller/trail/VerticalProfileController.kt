/*
 * Shows one trail's elevation chart in a sliding panel and tracks the user's position on it.
 * onViewBound reads the trail id, opens a Realm, and subscribes to the matching Ride. It also
 * starts high-accuracy location updates every 5000 ms, delivered on the main thread to
 * updateLocation. updateLocation shows the elevation and distance of the chart's nearest point.
 * Layout changes feed scrollOffset, which is reported as panelMinHeight and pushed to the panel
 * listener. onDestroyView releases everything that onViewBound opened, so it needs onViewBound to
 * have run first.
 */
package net.daldetra.android.controller.trail

import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.gms.location.LocationRequest
import com.hikingproject.android.R
import net.daldetra.android.controller.base.BaseController
import trail.elevation.ElevationChartView
import trail.elevation.ProfilePoint
import trail.elevation.ScrubListener
import ud.LocationProvider
import io.reactivex.disposables.Disposable
import io.realm.Realm
import logging.Logger
import app.model.Ride
import net.daldetra.android.dpToPx
import net.daldetra.android.ensureDisposed
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.AppConfig
import net.daldetra.apcore.openDataRealm
import net.daldetra.aputils.LabelType
import net.daldetra.aputils.MeasurementFormattingOptions
import net.daldetra.aputils.MeasurementType
import net.daldetra.android.controller.home.SlidingPanelController
import net.daldetra.android.controller.home.SlidingPanelListener
import oc.PhotoMenu
import app.measure.MeasurementFormatter
import kotlin.math.abs

class VerticalProfileController(args: Bundle) : BaseController(args), SlidingPanelController, ScrubListener {
	private var panelCallback: SlidingPanelListener? = null
	private var panelExpanded = false
	private var rootView: View? = null
	/**
	 * Zero until the first layout pass sets a real height.
	 */
	private var scrollOffset = 0.dpToPx()

	lateinit var profileView: ElevationChartView
	lateinit var locationLayout: View
	lateinit var distanceTextView: TextView
	lateinit var elevationTextView: TextView
	lateinit var disposable: Disposable
	lateinit var locationDisposable: Disposable
	lateinit var realm: Realm
	var trailId: Int = 0
		private set

	private var locationListener: ScrubListener? = null

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
		val view = inflater.inflate(R.layout.controller_vertical_profile, container, false)

		// The panel height is the view's height, e.g. top 100 and bottom 460 give 360.
		view.addOnLayoutChangeListener { _, _, top, _, bottom, _, _, _, _ ->
			setScrollOffset(abs(top - bottom))
		}

		profileView = view.findViewById(R.id.profileView)
		// Scrub events from the chart are forwarded to locationListener when it is set.
		profileView.scrubListener = this
		locationLayout = view.findViewById(R.id.locationLayout)
		distanceTextView = view.findViewById(R.id.distanceTextView)
		elevationTextView = view.findViewById(R.id.elevationTextView)

		return view
	}

	override fun onViewBound(view: View) {
		super.onViewBound(view)
		// Bundle.getInt returns 0 when the key is absent.
		trailId = args.getInt(trailIdKey)
		realm = AppCore.openDataRealm()
		// The flowable emits again whenever matching rows change, and an empty result skips
		// binding.
		disposable = realm.where(Ride::class.java)
			.equalTo("id", trailId)
			.findAll()
			.asFlowable()
			.subscribe { trails ->
				bindTrail(trails.firstOrNull() ?: return@subscribe, view)
			}

		val locationProvider = LocationProvider(activity)
		val request = LocationRequest.create()
			.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
			.setInterval(5000)
		// If location permission is missing, the SecurityException is logged and
		// locationDisposable stays uninitialized.
		try {
			locationDisposable = locationProvider.getUpdatedLocation(request)
				.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe({
					updateLocation(it)
				}, {
					// Passing null hides the location readout after a stream error.
					updateLocation(null)
					Logger.error(it, "Error getting location")
				}, {
					// completed
				})
		} catch (e: SecurityException) {
			Logger.error(e, "No permission to get location")
		}
	}

	override fun onScrubEnd() {
		locationListener?.onScrubEnd()
	}

	override fun onPointScrubbed(location: ProfilePoint) {
		locationListener?.onPointScrubbed(location)
	}

	fun bindTrail(trail: Ride, view: View) {
		// Binding only hands the trail id to the chart.
		profileView.trailId = trail.id
	}

	override fun onDestroyView(view: View) {
		super.onDestroyView(view)
		// Both values are lateinit and set in onViewBound, so they must be assigned before this
		// runs.
		disposable.ensureDisposed()
		realm.close()

		// The guard is needed because the permission failure leaves this property unset.
		if (::locationDisposable.isInitialized) locationDisposable.ensureDisposed()
	}

	override val screen: PhotoMenu? get() = null
	override fun setAnchorPoint(slideOffset: Float) {}
	override val isPanelEnabled get() = panelExpanded
	fun getPanelCallback() = panelCallback
	override val slidingView: View? get() = rootView

	override val panelMinHeight get() = scrollOffset

	fun updateLocation(location: Location?) {
		profileView.currentLocation = location
		// The nearest point is read back from the chart after its location is set, and a null
		// anywhere in the chain hides the readout.
		val point = profileView.nearestPoint?.value?.profilePoint
		if (point != null) {
			locationLayout.visibility = View.VISIBLE
			// Elevation is formatted with zero decimals and distance with up to two, using the
			// current measurement system.
			val elevationFormatter = MeasurementFormatter(MeasurementType.Elevation, AppConfig.measurementSystem, LabelType.Short, listOf(MeasurementFormattingOptions.LabelSpace))
			elevationTextView.text = elevationFormatter.formatDouble(point.elevation.toDouble(), true, 0, 0)
			val distanceFormatter = MeasurementFormatter(MeasurementType.Distance, AppConfig.measurementSystem, LabelType.Short, listOf(MeasurementFormattingOptions.LabelSpace))
			distanceTextView.text = distanceFormatter.formatDouble(point.dist.toDouble(), true, 0, 2)
		} else {
			// The view is only changed when it is visible, which avoids redundant visibility
			// updates.
			if (locationLayout.visibility == View.VISIBLE) locationLayout.visibility = View.GONE
		}
	}

	fun setScrollOffset(offset: Int) {
		scrollOffset = offset
		// Before setPanelListener is called, the offset is only stored and returned through
		// panelMinHeight.
		getPanelCallback()?.setPanelHeight(offset)
	}

	override fun setPanelListener(callback: SlidingPanelListener?) {
		panelCallback = callback
	}

	companion object {
		private val trailIdKey = "VerticalProfileController.TRAIL_ID"
	}
}
