/*
 * Picks the points along a track where arrows should go, and their headings, then hands the list
 * to the listener. It measures in screen pixels through the projection captured when the task was
 * built. Arrows are spaced by a share of the track length, and candidates too close to arrows
 * already placed are skipped.
 */
package net.daldetra.apcore.map

import com.google.android.gms.maps.Projection
import com.google.android.gms.maps.model.LatLngBounds
import app.model.Point
import net.daldetra.apcore.models.toLatLng
import kotlin.math.floor

class ArrowPlacementTask(
	private val listener: ArrowListener,
	private val points: List<Point>,
	private val bounds: LatLngBounds,
	private val projection: Projection,
	private val length: Int,
	private val metersPerPixel: Float,
	private val maxArrowDimension: Float
) : Runnable {

	override fun run() = placeArrows()

	fun placeArrows() {
		// Example: length 1000, metersPerPixel 2 and maxArrowDimension 10 give floor(500 / 90) =
		// 5, spacing 1000 / 5 + 1 = 201, first threshold 100.5 and minValidLength 100.5.
		val max = floor((length / metersPerPixel).toDouble() / (9 * maxArrowDimension))
		val arrowSpacing = length.toFloat() / max + 1
		var nextDistance = arrowSpacing / 2.0
		val minValidLength = arrowSpacing / metersPerPixel

		// If the visible area is too small, don't bother placing arrows.
		val screenBoundsNE = projection.toScreenLocation(bounds.northeast)
		val screenBoundsSW = projection.toScreenLocation(bounds.southwest)
		val screenSpan = Math.sqrt(
			((screenBoundsNE.x - screenBoundsSW.x) * (screenBoundsNE.x - screenBoundsSW.x)
				+ (screenBoundsNE.y - screenBoundsSW.y) * (screenBoundsNE.y - screenBoundsSW.y)).toDouble())
		// Returns without calling the listener, so markers from an earlier run stay on the map.
		if (screenSpan < 2 * minValidLength) {
			return
		}
		val arrowsData = ArrayList<ArrowData>()
		var distance = 0f
		for (point in points.withIndex()) {
			val mapPoint = projection.toScreenLocation(point.value.toLatLng())
			distance += point.value.distance
			// nextDistance grows only when an arrow is placed, so a rejected point leaves the
			// threshold for the following points to meet.
			if (distance > nextDistance) {
				var tooClose = false
				for (arrowData in arrowsData) {
					val arrowPoint = projection.toScreenLocation(arrowData.point.toLatLng())
					val screenDistance = Math.sqrt(((arrowPoint.x - mapPoint.x) * (arrowPoint.x - mapPoint.x) + (arrowPoint.y - mapPoint.y) * (arrowPoint.y - mapPoint.y)).toDouble())
					if (screenDistance <= maxArrowDimension * 2) {
						tooClose = true
						break
					}
				}

				// only place arrow if far enough away from the others and it's not the last point
				if (!tooClose && point.index != points.size - 1) {
					// find two points to get the heading between
					var headingDistance = point.value.distance / metersPerPixel
					var headingIndex = Math.min(points.size - 1, point.index + 1)
					// Walks forward until the summed segments cover half of minValidLength in
					// pixels or the list ends, so the heading spans a visible stretch rather than
					// two nearly coincident screen points.
					while (headingDistance < minValidLength / 2 && headingIndex < points.size - 1) {
						headingIndex++
						headingDistance += points[headingIndex].distance / metersPerPixel
					}
					val start = points[point.index]
					val end = points[headingIndex]
					val startPoint = projection.toScreenLocation(start.toLatLng())
					val endPoint = projection.toScreenLocation(end.toLatLng())
					// atan2 of start minus end, plus π, gives the screen angle from start toward
					// end in the range 0 to 2π, which is then turned into degrees.
					val radians = Math.atan2((startPoint.y - endPoint.y).toDouble(), (startPoint.x - endPoint.x).toDouble()) + Math.PI
					arrowsData.add(ArrowData(point.value, radians * 180 / Math.PI))
					nextDistance += arrowSpacing
				}
			}
		}
		listener.onArrowsReady(arrowsData)
	}
}
