/*
 * On every camera move, picks at most one package record for the visible area and reports it, with
 * a count of rides overlapping the view. Each call opens the package and data Realms and closes
 * both in finally, so query results are not used afterwards. If no rides overlap the view,
 * packages whose polygon holds the camera target qualify. Otherwise a package's polygon must hold
 * all four viewport corners. The first match is reported along with whether its id was reported
 * before.
 */
package net.daldetra.apcore.map

import android.content.Context
import com.google.android.gms.maps.model.LatLng
import app.model.CoreLocation
import app.model.PackageRecord
import app.model.Ride
import mapevents.BaseMapListener
import com.google.android.gms.maps.GoogleMap
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.openDataRealm
import net.daldetra.apcore.openPackageRealm
import net.daldetra.aputils.models.PackageState
import com.google.android.gms.maps.model.Marker

class PackageFinder(context: Context, map: GoogleMap) : BaseMapListener(context, map) {
    private var listener: PackageSelectionListener? = null
    /**
     * Grows by one on every report, duplicates included, for the object's lifetime.
     */
    private val alreadyPromptedIds = ArrayList<Int>()

    fun setListener(listener: PackageSelectionListener?) {
        this.listener = listener
    }

    override fun onMapClick(lng: LatLng?) {}

    override fun onCameraMove() {
        val bounds = map.projection.visibleRegion.latLngBounds
        val realm = AppCore.openPackageRealm()
        val dataRealm = AppCore.openDataRealm()


        try {
            // Negating "entirely west, east, north or south of the view" keeps rides whose box
            // overlaps it. Touching edges count as overlapping.
            val trailCount = dataRealm.where(
                Ride::class.java
            )
                .not().beginGroup()
                .lessThan("r", bounds.westE6()).or()
                .greaterThan("l", bounds.eastE6()).or()
                .greaterThan("b", bounds.northE6()).or()
                .lessThan("t", bounds.southE6())
                .endGroup().findAll().size

            val packages = realm.where(
                PackageRecord::class.java
            ).not().beginGroup()
                .lessThan("r", bounds.westE6()).or()
                .greaterThan("l", bounds.eastE6()).or()
                .greaterThan("b", bounds.northE6()).or()
                .lessThan("t", bounds.southE6()).endGroup()
                .equalTo("rawState", PackageState.Available.value)
                .greaterThan("numTrails", 0)
                .greaterThan("lengthOfAllTrails", 0)
                .findAll()

            val points: MutableList<PackageRecord> = ArrayList()
            // No rides in view, so only the map centre is tested.
            if (trailCount == 0) {
                val coreLocation = map.cameraPosition.target.toCoreLocation()
                for (r: PackageRecord in packages) {
                    if (coreLocation.isInsidePolygon(r.polygonPoints)) {
                        points.add(r)
                    }
                }
            } else {
                // The four viewport corners: NE, SE, NW, SW.
                val inclusiveCoreLocations = listOf<CoreLocation>(
                    CoreLocation(bounds.eastE6(), bounds.northE6()),
                    CoreLocation(bounds.eastE6(), bounds.southE6()),
                    CoreLocation(bounds.westE6(), bounds.northE6()),
                    CoreLocation(bounds.westE6(), bounds.southE6())
                )

                for (r: PackageRecord in packages) {
                    // All four corners must be inside, so the package covers the view as judged by
                    // its corners.
                    val pkgs = inclusiveCoreLocations.all { x: CoreLocation ->
                        x.isInsidePolygon(r.polygonPoints)
                    }

                    if (pkgs) {
                        points.add(r)
                    }
                }
            }

            // Which package wins depends on the Realm result order, as nothing is sorted here.
            val pkg = points.firstOrNull()
            if (pkg != null) {
                // Checked before the add below, so the first report of an id gives false.
                val alreadyPrompted = alreadyPromptedIds.contains(pkg.id)
                listener?.onPackageSelected(pkg.id, alreadyPrompted, trailCount)
                alreadyPromptedIds.add(pkg.id)
            } else {
                // The listener still hears the trail count when nothing matched.
                listener?.onPackageSelected(null, false, trailCount)
            }
        } finally {
            dataRealm.close()
            realm.close()
        }
    }

    override fun onMarkerClick(marker: Marker?): Boolean = false
}
