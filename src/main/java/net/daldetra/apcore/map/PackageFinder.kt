package net.daldetra.apcore.map

import android.content.Context
import com.google.android.gms.maps.model.LatLng
import app.model.CoreLocation
import app.model.PackageRecord
import data.Trail
import layers.MapLayer
import com.google.android.gms.maps.GoogleMap
import net.daldetra.apcore.AppContext
import net.daldetra.apcore.getDataRealm
import net.daldetra.apcore.getPackageRealm
import net.daldetra.aputils.models.PackageState
import com.google.android.gms.maps.model.Marker

/**
 * Map layer that, on each camera idle, picks the first available package whose polygon fits the
 * current view and reports it to the listener.
 */
class PackageFinder(context: Context, map: GoogleMap) : MapLayer(context, map) {
    private var listener: PackageSelectionListener? = null
    /**
     * Package ids already reported, so the listener can tell a repeat; entries are never removed
     * and may repeat.
     */
    private val alreadyPromptedIds = ArrayList<Int>()

    fun setListener(listener: PackageSelectionListener?) {
        this.listener = listener
    }

    override fun onMapClick(lng: LatLng?) {}

    /**
     * Both realms are opened per call and closed in the finally block, so a failing query still
     * releases them.
     */
    override fun onCameraMove() {
        val bounds = map.projection.visibleRegion.latLngBounds
        val realm = getPackageRealm(AppContext.instance)
        val dataRealm = getDataRealm(AppContext.instance)


        try {
            // Counts trails whose bounding box overlaps the visible bounds; the same four
            // comparisons filter packages below.
            val trailCount = dataRealm.J0(
                Trail::class.java
            )
                .H().b()
                .E("r", bounds.boundsLeft()).L()
                .x("l", bounds.boundsRight()).L()
                .x("b", bounds.boundsTop()).L()
                .E("t", bounds.boundsBottom())
                .j().s().size

            // Only available packages that hold at least one trail with nonzero total length are
            // candidates.
            val packages = realm.J0(
                PackageRecord::class.java
            ).H().b()
                .E("r", bounds.boundsLeft()).L()
                .x("l", bounds.boundsRight()).L()
                .x("b", bounds.boundsTop()).L()
                .E("t", bounds.boundsBottom()).j()
                .n("rawState", PackageState.Available.value)
                .x("numTrails", 0)
                .x("lengthOfAllTrails", 0)
                .s()

            val points: MutableList<PackageRecord> = ArrayList()
            // With no trails in view, the map centre alone must lie inside the package polygon.
            if (trailCount == 0) {
                val coreLocation = map.cameraPosition.target.toCoreLocation()
                for (r: PackageRecord in packages) {
                    if (coreLocation.isPointInPolygon(r.polygonPoints)) {
                        points.add(r)
                    }
                }
            } else {
                // Otherwise all four corners of the view must lie inside the polygon, so the
                // package covers the whole screen.
                val inclusiveCoreLocations = listOf<CoreLocation>(
                    CoreLocation(bounds.boundsRight(), bounds.boundsTop()),
                    CoreLocation(bounds.boundsRight(), bounds.boundsBottom()),
                    CoreLocation(bounds.boundsLeft(), bounds.boundsTop()),
                    CoreLocation(bounds.boundsLeft(), bounds.boundsBottom())
                )

                for (r: PackageRecord in packages) {
                    val pkgs = inclusiveCoreLocations.all { x: CoreLocation ->
                        x.isPointInPolygon(r.polygonPoints)
                    }

                    if (pkgs) {
                        points.add(r)
                    }
                }
            }

            // Only the first match is reported; with none, the listener gets a null id so it can
            // clear any prompt.
            val pkg = points.firstOrNull()
            if (pkg != null) {
                val alreadyPrompted = alreadyPromptedIds.contains(pkg.id)
                // alreadyPrompted is read before the id is added, so the first report of a package
                // says false.
                listener?.onPackageSelected(pkg.id, alreadyPrompted, trailCount)
                alreadyPromptedIds.add(pkg.id)
            } else {
                listener?.onPackageSelected(null, false, trailCount)
            }
        } finally {
            dataRealm.close()
            realm.close()
        }
    }

    override fun onMarkerClick(marker: Marker?): Boolean = false
}
