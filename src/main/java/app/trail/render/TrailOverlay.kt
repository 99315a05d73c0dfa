/*
 * Draws one trail on a GoogleMap as stacked polylines, plus start and end markers and direction
 * arrows, built from a trail record read once in the constructor. Load tasks construct it,
 * TrailRenderQueue calls updateLines, hideLines and release on the main thread, and camera moves
 * call onCameraMove. The base line and markers exist only after showMarkers. A non-null baseLine
 * is what keeps hideLines from removing the other lines. Methods that add or drop map objects are
 * synchronized on the instance, so such calls do not interleave.
 */
package app.trail.render

import android.animation.ValueAnimator
import android.content.Context
import androidx.core.content.ContextCompat
import app.model.Activity2
import app.model.Point
import net.daldetra.apcore.models.getDifficultyColor
import net.daldetra.apcore.models.decimatePoints
import net.daldetra.apcore.models.toLatLngBounds
import net.daldetra.apcore.models.toTrailDifficulty
import net.daldetra.apcore.models.toLatLng
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import kotlin.math.sqrt
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.R
import net.daldetra.apcore.RideModeManager
import net.daldetra.apcore.map.ArrowOverlay
import net.daldetra.apcore.map.MapLabelManager2
import net.daldetra.apcore.models.TrailDifficulty
import net.daldetra.aputils.App
import util.DensityUtils.dpToPx
import util.withAlpha

/**
 * Renderable trail that manages its polylines and markers on the map
 */
class TrailOverlay(
    context: Context,
    map: GoogleMap,
    trail: Activity2,
    labelManager: MapLabelManager2,
    initialHighlight: Boolean,
    initailArrows: Boolean
) {

    private val context: Context
    private val map: GoogleMap

    /**
     * Set from trail.isArchivedValue. It decides whether updateLines draws the outline line and,
     * in the PowderProject app, the difficulty line.
     */
    private val isPrimary: Boolean
    /**
     * Set from trail.isPausedValue. It draws the shadow line when isPrimary is false and, outside
     * PowderProject, the difficulty line.
     */
    private val isSecondary: Boolean
    private val difficulty: TrailDifficulty
    /**
     * This and arrowsEnabled are read only in updateLines, so changing them alone redraws nothing.
     */
    var highlighted: Boolean
    var arrowsEnabled: Boolean

    val trailId: Int
    private val rating: Int
    private val bounds: LatLngBounds

    /**
     * This is non-null only between showMarkers and release, and both hideLines and showMarkers
     * test it.
     */
    private var baseLine: Polyline? = null
    private var outlineLine: Polyline? = null
    private var shadowLine: Polyline? = null
    private var difficultyLine: Polyline? = null
    private var startMarker: Marker? = null
    private var endMarker: Marker? = null
    private var arrowOverlay: ArrowOverlay? = null

    /**
     * Decimated points, kept for PointStore.savePoints in the load tasks and for ArrowOverlay.
     * latLngs is the same list mapped to LatLng and feeds every polyline and both markers.
     */
    val points: List<Point>
    private val latLngs: List<LatLng>

    init {
        this.context = context
        this.map = map
        this.highlighted = initialHighlight
        this.arrowsEnabled = initailArrows

        isPrimary = trail.isArchivedValue
        isSecondary = trail.isPausedValue
        difficulty = trail.toTrailDifficulty()

        trailId = trail.id

        rating = trail.temperatureValue
        bounds = trail.toLatLngBounds()
        points = trail.decimatePoints()
        latLngs = points.map { it.toLatLng() }
        // The trail's labels are registered during construction, on the constructing thread,
        // before any line is drawn.
        labelManager.addTrail(trail, latLngs)
    }

    @Synchronized
    fun updateLines() {
        // Lines from any earlier call are dropped first so repeated updates don't stack
        // duplicates. The base line and markers are left in place.
        outlineLine?.remove()
        shadowLine?.remove()
        difficultyLine?.remove()

        if (isPrimary) {
            outlineLine = createOutlineLine()
        }

        if (isSecondary && !isPrimary) {
            shadowLine = createShadowLine()
        }

        // Example: a trail with both flags outside PowderProject gets outline and difficulty lines
        // but no shadow. Inside PowderProject it gets the same two, with the difficulty line
        // coming from the isPrimary branch.
        if (isSecondary && AppCore.app != App.PowderProject) {
            difficultyLine = createDifficultyLine(difficulty)
        } else if (isPrimary && AppCore.app == App.PowderProject) {
            difficultyLine = createDifficultyLine(difficulty)
        }

        // showMarkers returns at once if the base line already exists, so repeating this adds
        // nothing.
        if (highlighted) {
            showMarkers()
        }

        if (arrowsEnabled && highlighted) {
            showArrows(map)
        }
    }

    /**
     * This clears the arrow markers and drops the overlay, so the next showArrows builds a fresh
     * ArrowOverlay.
     */
    fun releaseArrows() {
        arrowOverlay?.clearMarkers()
        arrowOverlay = null
    }

    @Synchronized
    fun release() {
        // Only the highlight layer is removed here: the base line, markers and arrows. The
        // outline, shadow and difficulty lines stay until hideLines, which now proceeds because
        // baseLine is null.
        baseLine?.remove()
        baseLine = null
        startMarker?.remove()
        startMarker = null
        endMarker?.remove()
        endMarker = null
        releaseArrows()
    }

    /**
     * The ArrowOverlay is built on the first call only, and later calls just refresh it.
     */
    fun showArrows(map: GoogleMap) {
        if (arrowOverlay == null) {
            arrowOverlay = ArrowOverlay(context, map, points, rating, bounds)
        }
        arrowOverlay?.refreshArrows()
    }

    /**
     * The zIndex layering across the create methods is base line -2, outline and shadow -1, and
     * difficulty 1, so the thin difficulty line draws over the wider ones.
     */
    fun createOutlineLine(): Polyline {
        val options = PolylineOptions()
            .addAll(latLngs)
            .width(dpToPx(4f, context))
            .zIndex(-1f)
            .geodesic(false)

        val result = if (AppCore.app == App.PowderProject) {
            options.color(difficulty.getDifficultyColor(context).withAlpha(0.25f))
        } else {
            options.color(ContextCompat.getColor(context, R.color.trail_featured))
        }

        return map.addPolyline(result)
    }

    fun createBaseLine(): Polyline {

        val trailId = RideModeManager.pinnedTrailId

        // The pinned trail takes RideModeManager.trackingState as its color resource, and every
        // other trail uses trail_selected.
        val color = if (trailId != null && this.trailId == trailId) {
            RideModeManager.trackingState
        } else {
            R.color.trail_selected
        }

        val options = PolylineOptions()
            .addAll(latLngs)
            .color(ContextCompat.getColor(context, color))
            .width(dpToPx(11f, context))
            .zIndex(-2f)
            .geodesic(false)

        return map.addPolyline(options)
    }

    fun createDifficultyLine(difficulty: TrailDifficulty): Polyline {
        val options = PolylineOptions()
            .addAll(latLngs)
            .color(
                difficulty.getDifficultyColor(
                    context
                )
            )
            .width(dpToPx(2f, context))
            .zIndex(1f)
            .geodesic(false)

        return map.addPolyline(options)
    }

    fun createShadowLine(): Polyline {
        val options = PolylineOptions()
            .addAll(latLngs)
            .color(ContextCompat.getColor(context, R.color.trail_line_featured))
            .width(dpToPx(3f, context))
            .zIndex(-1f)
            .geodesic(false)

        return map.addPolyline(options)
    }

    @Synchronized
    fun showMarkers() {

        // This guard keeps markers from being added twice, because baseLine is set first and
        // doubles as the flag.
        if (baseLine != null) {
            return
        }

        baseLine = createBaseLine()
        // latLngs must not be empty, since first() and last() throw on an empty list.
        startMarker = map.addMarker(
            MarkerOptions().position(latLngs.first())
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.trail_start))
                .title(context.getString(R.string.trail_start))
        )

        endMarker = map.addMarker(
            MarkerOptions().position(latLngs.last())
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.trail_end))
                .title(context.getString(R.string.trail_end))
        )

        // The initial tilt is animated in case start and end fall on the same spot.
        updateMarkers(true)
    }

    fun onCameraMove(map: GoogleMap, position: CameraPosition) {
        // Markers are re-tilted without animation, so the tilt follows zooms that move start and
        // end closer together or apart on screen.
        updateMarkers()
        arrowOverlay?.refreshArrows()
    }

    // Removes the lines unless the trail is highlighted; returns true if they were removed
    @Synchronized
    fun hideLines(): Boolean {
        // A non-null baseLine means showMarkers ran and release has not, so the trail keeps its
        // lines and the caller keeps it in polylineMap.
        if (baseLine == null) {
            outlineLine?.remove()
            shadowLine?.remove()
            difficultyLine?.remove()
            releaseArrows()
            return true
        }
        return false
    }

    fun updateMarkers(animate: Boolean = false) {

        // There is nothing to tilt before showMarkers or after release.
        if (startMarker == null || endMarker == null) {
            return
        }

        val s = startMarker!!
        val e = endMarker!!

        val proj = map.projection
        val sp = proj.toScreenLocation(s.position)
        val ep = proj.toScreenLocation(e.position)
        // Screen distance in pixels. Example: start at (100, 200) and end at (106, 208) give
        // sqrt(36 + 64) = 10, which is within 10, so the angle is 20 and the markers rotate to +20
        // and -20 degrees.
        val distance = sqrt(((sp.x - ep.x) * (sp.x - ep.x)).toDouble() + (sp.y - ep.y) * (sp.y - ep.y))
        // tilt the markers apart when start and end overlap on screen
        val angle = if (distance <= 10) {
            20f
        } else {
            0f
        }
        if (animate) {
            val animator = ValueAnimator()
            animator.duration = 250
            animator.setFloatValues(0f, 1f)
            // Each frame reads startMarker and endMarker rather than s and e, so a release during
            // the 250 ms animation leaves nulls and nothing is rotated.
            animator.addUpdateListener { _ ->
                startMarker?.rotation = animator.animatedFraction * angle
                endMarker?.rotation = animator.animatedFraction * -angle
            }
            animator.start()
        } else {
            s.rotation = angle
            e.rotation = -angle
        }
    }
}
