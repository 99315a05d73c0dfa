/*
 * Places trail-name labels along ride paths on a Google Map as ground overlays. Trails are
 * registered with addTrail, and update is then called with trail ids as the camera moves. update
 * reloads when the camera has panned or zoomed enough, and loadLabels handles each trail.
 * loadLabels measures the text, works out label spans along the path and renders bitmaps off the
 * main thread, then adds overlays on the main thread. Overlays are kept only if they fit the
 * visible region captured at request time and are not covered by an already placed bound. A
 * generation counter, bumped by clearLabels, makes loads that finish after a clear discard their
 * results.
 */
package net.daldetra.apcore.map

import android.content.Context
import android.graphics.Paint
import android.graphics.Rect
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.GroundOverlayOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.maps.android.projection.SphericalMercatorProjection
import app.model.Ride
import polyline.PathMetrics
import polyline.Simplifier
import polyline.distance
import geometry.PathSmoother
import polyline.Point
import java.util.concurrent.locks.ReentrantLock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import app.zenletro.MapLabel
import app.zenletro.TrailLabelRenderer
import net.daldetra.apcore.AppConfig
import net.daldetra.apcore.models.getDifficultyColor
import net.daldetra.apcore.models.toTrailDifficulty
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.math.PI
import kotlin.math.abs

class MapLabelManager2(
    private val context: Context,
    private val map: GoogleMap
) {
    companion object {
        /**
         * Mercator projection shared with the label renderer; update projects the camera target
         * through it to measure how far the camera panned.
         */
        val projection = SphericalMercatorProjection(2.0)
        /**
         * Largest allowed deviation from a straight line at a path vertex, in radians, compared
         * against the distance of a vertex angle from PI.
         */
        private val maxTurnAngle = Math.toRadians(65.0)
    }

    /**
     * Main-dispatched scope with a SupervisorJob, so one trail's failing label job does not cancel
     * the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val labelFactory = TrailLabelRenderer(context, projection)
    /**
     * Registered trails keyed by ride id; adding an id again replaces the earlier entry.
     */
    private val trails = mutableMapOf<Int, TrailInfo>()
    /**
     * Bounds of every overlay placed since the last clear, appended on the main thread and used to
     * avoid stacking labels.
     */
    private val placedLabelBounds = mutableListOf<LatLngBounds>()
    private val lock = ReentrantLock()

    /**
     * Projected camera target and zoom at the last reload; null forces the next update to reload.
     */
    private var lastPoint: Point? = null
    private var lastZoom: Float? = null
    /**
     * loadLabels compares its captured copy of this counter to drop results that arrive after a
     * clear.
     */
    private var labelGeneration = 0

    @Synchronized
    fun addTrail(trail: Ride, path: List<LatLng>) {
        // Rides for which paused is false are never added and get no labels.
        if (!trail.paused) return

        val trailInfo = TrailInfo(
            trail.id,
            trail.title ?: "",
            trail.toTrailDifficulty(),
            path
        )
        trails[trail.id] = trailInfo
    }

    @Synchronized
    fun clear() {
        // Labels are cleared while the trails are still registered, so their overlays are removed
        // before the map of trails is emptied.
        clearLabels()
        trails.clear()
    }

    fun computeZoomFactor(zoom: Double): Double {
        // Used as a font size: zoom 12 gives 12 - 3 + 10/12 ≈ 9.83, and zoom 15 gives about 12.67.
        return zoom - 3 + 10 * (1 / zoom)
    }

    // Grows the width by 1.5x until it is at least a tenth of the trail length
    fun scaleLabelWidth(trailLength: Double, labelWidth: Double): Double {
        var width = labelWidth

        // Example: trail 1000, width 40 grows to 60, then 90, then 135, and stops since 135/1000 =
        // 0.135 is at least 0.1.
        while (width / trailLength < 0.1) {
            width *= 1.5
        }

        return width
    }

    /**
     * Returns the live list, so later clears and additions show through to the caller.
     */
    fun getPlacedLabelBounds(): List<LatLngBounds> = placedLabelBounds

    fun computeLabelLocations(trail: TrailInfo, textWidth: Double, textHeight: Double): List<List<Point>> {
        // Fewer than three points cannot form a corner angle, and text with no width cannot be
        // laid out, so no labels are placed.
        if (trail.points.size <= 2 || textWidth <= 0.0) {
            return emptyList()
        }

        // Simplify the path in pixel units
        val simplifiedPath = Simplifier.simplify(trail.points, textHeight / 2)

        // Resample and smooth the simplified path
        val smoothedPoints = PathSmoother.smooth(PathSmoother.resample(simplifiedPath, textHeight * 1.1))

        // Gap left between labels, at least a tenth of the path length
        val labelLength = scaleLabelWidth(PathMetrics.polylineLength(smoothedPoints), textWidth)

        val locations = ArrayList<List<Point>>()

        // True while walking a gap of labelLength, false while collecting one label's points over
        // textWidth; starting true leaves the path start blank.
        var shouldSkip = true
        var previousCornerPoint = smoothedPoints[0]
        // The walk begins at the second point; the first only serves as the corner for the first
        // angle.
        var previousPoint = smoothedPoints[1]
        var linePoints: MutableList<Point> = mutableListOf()

        var i = 2
        // Length covered since the current gap or label began.
        var previousDistance = 0.0

        while (i < smoothedPoints.size) {
            val point = smoothedPoints[i]
            val remainingPixels = (if (shouldSkip) labelLength else textWidth) - previousDistance
            val distanceToPoint = previousPoint.distance(point)
            val vertexAngle = PathMetrics.angle(previousCornerPoint, previousPoint, point)
            var nextPoint = point

            // Labels don't go around corners unless they have less than 65 degrees
            if (!shouldSkip && abs(vertexAngle - PI) > maxTurnAngle) {
                // The partial label is dropped and its distance reset; the mode stays collecting
                // and i does not advance.
                linePoints = mutableListOf()
                previousDistance = 0.0
            } else if (distanceToPoint < remainingPixels) { // ended within label width
                i += 1
                previousDistance += distanceToPoint

                if (!shouldSkip) {
                    linePoints.add(point)
                }
            } else { // need to project point
                // Example: in gap mode with 135 remaining on a 200 segment, the cut lies 0.675
                // along it; it becomes previousPoint, so the remaining 65 is walked without
                // advancing i.
                val newPoint = PathMetrics.lerp(previousPoint, point, remainingPixels / distanceToPoint)
                nextPoint = newPoint
                previousDistance = 0.0

                if (shouldSkip) {
                    linePoints.add(newPoint)
                    shouldSkip = false
                } else if (abs(PathMetrics.angle(previousCornerPoint, previousPoint, newPoint) - PI) > maxTurnAngle) {
                    // The label would bend too sharply at its end, so it is discarded and
                    // collection restarts from the cut.
                    linePoints = mutableListOf()
                } else {
                    // Not skipping means we just filled up, need to add the point
                    linePoints.add(previousPoint)
                    linePoints.add(newPoint)
                    // Continuing the example, with 40 remaining on the 65 left over, the label
                    // ends 40/65 along that piece and gap mode resumes.
                    locations.add(linePoints)
                    linePoints = mutableListOf()
                    shouldSkip = true
                }
            }

            // The old previous point becomes the corner for the next angle.
            previousCornerPoint = previousPoint
            previousPoint = nextPoint
        }

        return locations
    }

    // Compute label locations on a background thread
    fun computeLabelLocationsAsync(
        trail: TrailInfo,
        textWidth: Double,
        textHeight: Double
    ): Deferred<List<List<Point>>> = scope.async(Dispatchers.Default) {
        // Runs on Dispatchers.Default within the class scope.
        computeLabelLocations(trail, textWidth, textHeight)
    }

    fun createLabels(
        paths: List<List<Point>>,
        zoom: Float,
        textHeight: Double,
        title: String,
        fontSize: Double,
        color: Int
    ): List<MapLabel> {
        val labels = ArrayList<MapLabel>()

        for (locationGroup in paths) {
            // renderLabel can return null; such groups are skipped, so the result may be shorter
            // than paths.
            labelFactory.renderLabel(
                locationGroup,
                zoom,
                textHeight,
                title,
                fontSize,
                color
            )?.let { label -> labels.add(label) }
        }

        return labels
    }

    // Create labels on a background thread
    fun createLabelsAsync(
        paths: List<List<Point>>,
        zoom: Float,
        textHeight: Double,
        title: String,
        fontSize: Double,
        color: Int
    ): Deferred<List<MapLabel>> = CoroutineScope(EmptyCoroutineContext).async {
        // With no dispatcher in EmptyCoroutineContext, async runs on Dispatchers.Default in a
        // fresh scope outside the class's SupervisorJob.
        createLabels(paths, zoom, textHeight, title, fontSize, color)
    }

    fun getMap(): GoogleMap = map

    fun isPlaced(bounds: LatLngBounds): Boolean =
        placedLabelBounds.any { placedLabel -> placedLabel.containsBounds(bounds) }

    /**
     * Load the labels onto the map
     *
     * There are three steps; the first two run on a background thread so they don't
     * block the UI:
     * computeLabelLocations - figures out where the labels should go on the line
     * createLabelsAsync - creates the bitmap images to display as labels
     * addGroundOverlay - back to the UI so it can add the overlay to the map
     */
    fun loadLabels(zoomFactor: Double, trail: TrailInfo) {
        // zoomFactor serves as the font size; the width is padded by 20% before pixels are
        // converted to point units at the current zoom.
        val textBounds = measureText(trail.label, zoomFactor)
        val labelWidth = Point.pixelsToPoints(
            (textBounds.width() * 1.2).toInt(),
            map.cameraPosition.zoom
        )
        val labelHeight = Point.pixelsToPoints(textBounds.height(), map.cameraPosition.zoom)
        val labelColor = trail.difficulty.getDifficultyColor(context)
        // The frame and generation are captured before the async work, so labels are judged
        // against the camera as it was at request time.
        val mapFrameBounds = map.projection.visibleRegion.latLngBounds
        val generation = labelGeneration

        // Overlays are added to the map on the main thread
        scope.async(Dispatchers.Main) {
            // The awaits suspend this main-thread coroutine while the work runs on
            // Dispatchers.Default.
            val locationGroups = computeLabelLocationsAsync(trail, labelWidth, labelHeight).await()
            // The zoom passed here is read after the locations finish, so it can differ from the
            // one used for measuring.
            val labels = createLabelsAsync(
                locationGroups,
                map.cameraPosition.zoom,
                labelHeight,
                trail.label,
                zoomFactor,
                labelColor
            ).await()

            // clearLabels ran in the meantime, so these results are stale and none are added.
            if (generation != labelGeneration) return@async

            for (label in labels) {
                // Only labels whose bounds fit the captured frame and are not covered by a placed
                // bound get an overlay.
                if (!mapFrameBounds.containsBounds(label.bounds) || isPlaced(label.bounds)) continue

                val overlay = map.addGroundOverlay(
                    GroundOverlayOptions()
                        .positionFromBounds(label.bounds)
                        .image(BitmapDescriptorFactory.fromBitmap(label.bitmap))
                ) ?: continue

                // Recording the overlay on the trail lets clearOverlays remove it, and its bounds
                // block later labels at the same spot.
                trail.overlays.add(overlay)
                placedLabelBounds.add(label.bounds)
            }
        }
    }

    @Synchronized
    fun clearLabels() {
        // Bumped first so any load still in flight discards its results.
        labelGeneration++
        for (trail in trails.values) {
            trail.clearOverlays()
        }

        placedLabelBounds.clear()
    }

    fun measureText(value: String, fontSize: Double): Rect {
        val paint = Paint()
        paint.textSize = fontSize.toFloat()
        val textBounds = Rect()
        // Fills the Rect with the tight bounds of the glyphs, measured relative to the text
        // baseline.
        paint.getTextBounds(value, 0, value.length, textBounds)
        return textBounds
    }

    fun loadLabelsForIds(ids: List<Int>) {
        // The zoom factor is computed once for all ids, and unknown ids are ignored.
        val zoomFactor = computeZoomFactor(map.cameraPosition.zoom.toDouble())

        for (id in ids) {
            val trail = trails[id] ?: continue
            loadLabels(zoomFactor, trail)
        }
    }

    /**
     * If any criteria has been met, rebuild the labels
     */
    @Synchronized
    fun update(ids: List<Int>) {
        // When labels are off or zoom is below 12, tracking is reset as well, so the next visible
        // update reloads unconditionally.
        if (!AppConfig.showLabels || map.cameraPosition.zoom < 12) {
            lastPoint = null
            lastZoom = null
            clearLabels()
            return
        }

        val currentProjection = projection.toPoint(map.cameraPosition.target)
        // A first call after a reset always reloads, and zoomChanged stays false, so nothing is
        // cleared here.
        var shouldUpdate = lastPoint == null || lastZoom == null
        val currentPoint = currentProjection.toProjectedPoint()

        lastPoint?.let { point ->
            val distanceMoved = point.distance(currentPoint)
            // 20 screen pixels, converted to point units at the current zoom.
            val thresholdDistance = Point.pixelsToPoints(20, map.cameraPosition.zoom)
            shouldUpdate = shouldUpdate || (distanceMoved > thresholdDistance)
        }

        val newZoom = map.cameraPosition.zoom
        var zoomChanged = false
        lastZoom?.let {
            // Example: 14.0 to 14.4 is not a change, while 14.0 to 14.6 is.
            zoomChanged = abs(it - newZoom) > 0.5
            shouldUpdate = shouldUpdate || zoomChanged
        }

        if (shouldUpdate) {
            // Only a zoom change clears; on a pan, existing overlays stay and the isPlaced check
            // skips new labels covered by them.
            if (zoomChanged) {
                clearLabels()
            }

            loadLabelsForIds(ids)
            lastZoom = newZoom
            lastPoint = currentPoint
        }
    }
}
