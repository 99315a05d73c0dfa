/*
 * Draws direction arrows along a track as map markers. refresh hands an ArrowPlacementTask to a
 * single background thread whenever the zoom has changed. The task calls onArrowsReady off the
 * main thread, which then moves to the UI thread, removes the previous markers and adds one
 * rotated marker per arrow. The lock and the cleared flag make clear final, so once it has run,
 * later callbacks add nothing.
 */
package net.daldetra.apcore.map

import android.app.Activity
import android.content.Context
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import net.daldetra.apcore.R
import util.DensityUtils
import app.model.Point
import net.daldetra.apcore.models.toLatLng
import java.util.concurrent.Executors
import java.util.concurrent.locks.ReentrantLock

class ArrowOverlay(
	private val context: Context,
	private val mapView: GoogleMap,
	private val points: List<Point>,
	private val length: Int,
	private val bounds: LatLngBounds) : ArrowListener
{
	// Set only by clear and never reset, so a cleared overlay stays empty for good.
	private var cleared = false
	private val markers = ArrayList<Marker>()
	private val arrowDrawable = ContextCompat.getDrawable(context, R.drawable.track_arrow)
	private var lastZoom: Float? = null
	private val executor = Executors.newSingleThreadExecutor()
	private val lock = ReentrantLock()

	override fun onArrowsReady(arrows: List<ArrowData>)
	{
		// Checked here and again under the lock, because a task may still be running when clear is
		// called.
		if (!cleared)
		{
			(context as? Activity)?.runOnUiThread {
				lock.lock()
				try {
					if (cleared) return@runOnUiThread
					for (marker in markers)
					{
						marker.remove()
					}
					markers.clear()
					for (arrow in arrows)
					{
						val marker = mapView.addMarker(MarkerOptions()
								.position(arrow.point.toLatLng())
								.anchor(0.5f, 0.5f)
								.rotation(arrow.heading.toFloat())
								.icon(BitmapDescriptorFactory.fromResource(R.drawable.track_arrow)))
						if (marker != null) markers.add(marker)
					}
				}
				finally
				{
					lock.unlock()
				}
			}
		}
	}

	fun clear()
	{
		lock.lock()
		try
		{
			for (marker in markers)
			{
				marker.remove()
			}
			markers.clear()
		}
		finally
		{
			cleared = true
			lock.unlock()
		}
	}

	fun refresh()
	{
		val cameraPosition = mapView.cameraPosition
		// lastZoom starts null, so the first refresh with a drawable always submits a task, and
		// later camera moves at the same zoom do nothing.
		if (cameraPosition.zoom != lastZoom)
		{
			arrowDrawable?.let {
				val arrowSize = maxOf(it.intrinsicHeight, it.intrinsicWidth)
				val arrowSizePx = DensityUtils.dpToPx(arrowSize.toFloat(), context)
				val task = ArrowPlacementTask(this, points, bounds, mapView.projection, length, mapView.metersPerPixel(), arrowSizePx)
				executor.submit(task)
				lastZoom = cameraPosition.zoom
			}
		}
	}

}
