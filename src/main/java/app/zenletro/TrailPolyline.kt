/*
 * Owns the map objects drawn for one trail: up to four polylines, start and end markers, and an
 * ArrowOverlay. The constructor reads the trail's flags and decimated points and registers the
 * trail with the shared MapLabelManager2. createPolylines then draws the lines the flags call for.
 * showMarkers adds the wide base line and the markers only for highlighted trails. Removal takes
 * two steps: remove() drops the base line, markers and labels, and tryRemoveLines clears the rest
 * only once no base line remains. createPolylines, remove, showMarkers and tryRemoveLines are
 * synchronized on the instance.
 */
package app.zenletro

import android.animation.ValueAnimator
import android.content.Context
import androidx.core.content.ContextCompat
import app.model.Ride
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.R
import net.daldetra.apcore.RideModeManager
import net.daldetra.apcore.map.ArrowOverlay
import net.daldetra.apcore.map.MapLabelManager2
import net.daldetra.apcore.models.TrailDifficulty
import net.daldetra.apcore.models.decimatePoints
import net.daldetra.apcore.models.getDifficultyColor
import net.daldetra.apcore.models.toLatLng
import net.daldetra.apcore.models.toLatLngBounds
import net.daldetra.apcore.models.toTrailDifficulty
import net.daldetra.aputils.App
import util.DensityUtils
import kotlin.math.sqrt

@Suppress("unused")
class TrailPolyline(
    private val context: Context, private val map: GoogleMap, trail: Ride,
    labelManager: MapLabelManager2, initialHighlight: Boolean, initailArrows: Boolean,
) {

    /**
     * Both flags are read only in createPolylines, so changing them affects the map only on the
     * next call.
     */
    var highlighted = initialHighlight
    var showArrows = initailArrows

    private val isFeatured = trail.deleted
    private val isRaceTrail = trail.paused
    private val difficulty = trail.toTrailDifficulty()
    val trailId = trail.id
    private val trailCategory = trail.laps
    private val bounds = trail.toLatLngBounds()
    val points = trail.decimatePoints()
    private val latLngs = points.map { it.toLatLng() }

    private var baseLine: Polyline? = null
    private var highlightLine: Polyline? = null
    private var featuredLine: Polyline? = null
    private var difficultyLine: Polyline? = null

    private var startMarker: Marker? = null
    private var endMarker: Marker? = null

    /**
     * Created lazily by showLabels. Inside init, the name refers to the constructor parameter, not
     * this field.
     */
    private var labelManager: ArrowOverlay? = null

    init {
        labelManager.addTrail(trail, latLngs)
    }

    @Synchronized
    fun createPolylines() {
        // For example, isFeatured and isRaceTrail both true outside PowderProject give a highlight
        // line and a difficulty line but no featured line. Inside PowderProject, the difficulty
        // line depends on isFeatured instead of isRaceTrail.
        if (isFeatured) {
            highlightLine = createHighlightLine()
        }

        if (isRaceTrail && !isFeatured) {
            featuredLine = createFeaturedLine()
        }

        if (isRaceTrail && AppCore.app != App.PowderProject) {
            difficultyLine = createDifficultyLine(difficulty)
        } else if (isFeatured && AppCore.app == App.PowderProject) {
            difficultyLine = createDifficultyLine(difficulty)
        }

        // Labels need both flags, while markers need only the highlight.
        if (highlighted) {
            showMarkers()
        }

        if (showArrows && highlighted) {
            showLabels(map)
        }
    }

    fun clearLabels() {
        labelManager?.clear()
        labelManager = null
    }

    @Synchronized
    fun remove() {
        // The highlight, featured and difficulty lines stay until tryRemoveLines.
        baseLine?.remove()
        baseLine = null

        startMarker?.remove()
        startMarker = null
        endMarker?.remove()
        endMarker = null

        clearLabels()
    }

    fun showLabels(map: GoogleMap) {
        // One overlay is kept per instance; each call refreshes it.
        if (labelManager == null) {
            labelManager =
                ArrowOverlay(context, map, points, trailCategory, bounds)
        }

        labelManager?.refresh()
    }

    fun createHighlightLine(): Polyline {
        var options = PolylineOptions()
            .addAll(latLngs)
            .width(DensityUtils.dpToPx(4.0f, context))
            .zIndex(-1.0f)
            .clickable(false)
        // The PowderProject app darkens the difficulty colour by 0.25; other apps use
        // trail_featured. At 4 dp and z -1, this line sits above the 11 dp base line (z -2) and
        // below the 2 dp difficulty line (z 1).
        options =
            if (AppCore.app == App.PowderProject) options.color(DensityUtils.darken(difficulty.getDifficultyColor(context), 0.25f)) else options.color(
                ContextCompat.getColor(context, R.color.trail_featured)
            )

        return map.addPolyline(
            options
        )
    }

    fun createBaseLine(): Polyline {
        val pinned = RideModeManager.getPinnedTrailId()
        // If no trail is pinned or another trail is, the base line uses trail_selected. For the
        // pinned trail, the value from getLocationPriority is used as the colour resource id.
        val colorId = when {
            pinned == null || trailId != pinned -> R.color.trail_selected
            else -> RideModeManager.getLocationPriority()
        }

        return map.addPolyline(
            PolylineOptions()
                .addAll(latLngs)
                .color(
                    ContextCompat.getColor(
                        context,
                        colorId
                    )
                )
                .width(DensityUtils.dpToPx(11.0f, context))
                .zIndex(-2.0f)
                .clickable(false)
        )
    }

    @Synchronized
    fun showMarkers() {
        // The baseLine check stops repeated calls from adding duplicate markers. latLngs must be
        // non-empty, since first() and last() throw on an empty list.
        if (baseLine == null) {
            baseLine = createBaseLine()

            startMarker = map.addMarker(
                MarkerOptions()
                    .position(latLngs.first())
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.trail_start))
                    .title(context.getString(R.string.trail_start))
            )

            endMarker = map.addMarker(
                MarkerOptions()
                    .position(latLngs.last())
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.trail_end))
                    .title(context.getString(R.string.trail_end))
            )

            updateArrows(true)
        }
    }

    fun createFeaturedLine(): Polyline {
        return map.addPolyline(
            PolylineOptions()
                .addAll(latLngs)
                .color(
                    ContextCompat.getColor(
                        context,
                        R.color.trail_line_featured
                    )
                )
                .width(DensityUtils.dpToPx(3.0f, context))
                .zIndex(-1.0f)
                .clickable(false)
        )
    }

    fun onCameraMoved(map: GoogleMap, position: CameraPosition) {
        // Screen distance between the markers changes with zoom, so their spread is recomputed on
        // each move.
        updateArrows()
        labelManager?.refresh()
    }

    @Synchronized
    fun tryRemoveLines(): Boolean {
        // A line that still has its base line keeps everything and returns false, which leaves it
        // in the handler's map.
        if (baseLine == null) {
            highlightLine?.remove()
            featuredLine?.remove()
            difficultyLine?.remove()
            clearLabels()
            return true
        }

        return false
    }

    fun createDifficultyLine(difficulty: TrailDifficulty): Polyline {
        // At 2 dp and z 1, this is the narrowest line and is drawn on top.
        return map.addPolyline(
            PolylineOptions()
                .addAll(latLngs)
                .color(difficulty.getDifficultyColor(context))
                .width(DensityUtils.dpToPx(2.0f, context))
                .zIndex(1.0f)
                .clickable(false)
        )
    }

    // Turns the start and end markers apart when they lie on top of each other on screen.
    fun updateArrows(animate: Boolean = false) {
        var offset = 0F

        if (startMarker != null && endMarker != null) {
            val startPoint = map.projection.toScreenLocation(startMarker!!.position)
            val endPoint = map.projection.toScreenLocation(endMarker!!.position)

            val distance = sqrt(
                ((startPoint.x - endPoint.x) * (startPoint.x - endPoint.x)).toDouble() +
                        (startPoint.y - endPoint.y) * (startPoint.y - endPoint.y)
            )

            // Start (100,200) and end (106,208) are sqrt(36+64) = 10 px apart, so offset becomes
            // 20. The markers then rotate to 20 and -20 degrees. Farther apart, the offset stays
            // 0, which resets the rotation.
            if (distance <= 10) {
                offset = 20f
            }

            if (animate) {
                val animator = ValueAnimator()

                animator.duration = 250
                animator.setFloatValues(0f, 1f)

                val f = offset
                animator.addUpdateListener {
                    startMarker?.rotation = animator.animatedFraction * f
                    endMarker?.rotation = animator.animatedFraction * -f
                }

                animator.start()

            } else {
                startMarker?.rotation = offset
                endMarker?.rotation = -offset
            }
        }
    }
}
