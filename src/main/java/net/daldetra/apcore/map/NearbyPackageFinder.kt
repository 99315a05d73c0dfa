/*
 * Finds the one package the current map view sits on and reports it on every camera move. Each
 * call opens the package and data realms and closes both in finally. It counts the rides whose
 * boxes overlap the view and loads the available packages with trails that overlap it. It then
 * picks one by its route polygon and tells the listener its id, whether it was reported before,
 * and the ride count.
 */
package net.daldetra.apcore.map

import android.content.Context
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import mapevents.BaseMapListener
import app.model.CoreLocation
import app.model.Package
import app.model.Ride
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.openDataRealm
import net.daldetra.apcore.openPackageRealm
import net.daldetra.aputils.models.PackageState

class NearbyPackageFinder(
	context: Context,
	map: GoogleMap
): BaseMapListener(context, map)
{
	var listener: PackageSelectionListener? = null
	private var selectedIds: MutableList<Int> = ArrayList()

	override fun onCameraMove()
	{
		val bounds = map.projection.visibleRegion.latLngBounds
		val realm = AppCore.openPackageRealm()
		val dataRealm = AppCore.openDataRealm()

		try
		{
			// The negated group keeps a record unless it lies wholly beyond one edge of the view,
			// so only boxes overlapping the view are counted.
			val rides = dataRealm.where(Ride::class.java)
					.not().beginGroup()
					.lessThan("r", bounds.westE6()).or()
					.greaterThan("l", bounds.eastE6()).or()
					.greaterThan("b", bounds.northE6()).or()
					.lessThan("t", bounds.southE6()).endGroup()
					.findAll().size
			val packages = realm
					.where(Package::class.java)
					.not().beginGroup()
					.lessThan("r", bounds.westE6()).or()
					.greaterThan("l", bounds.eastE6()).or()
					.greaterThan("b", bounds.northE6()).or()
					.lessThan("t", bounds.southE6()).endGroup()
					.equalTo("rawState", PackageState.Available.value)
					.greaterThan("numTrails", 0)
					.greaterThan("lengthOfAllTrails", 0)
					.findAll()

			// With no rides in view, the camera center must fall inside the package's route
			// polygon; otherwise all four view corners must. In both cases the first match in
			// query order wins.
			val separatedPackage: Package? = if (rides == 0)
			{
				val center = map.cameraPosition.target
				packages.filter { center.toCoreLocation().isInsidePolygon(it.parseRoutePoints()) }.let {
					val existing = it
					if (existing.size > 0) existing.first() else null
				}
			}
			else
			{
				val viewPoly = listOf(
						CoreLocation(bounds.eastE6(), bounds.northE6()),
						CoreLocation(bounds.eastE6(), bounds.southE6()),
						CoreLocation(bounds.westE6(), bounds.northE6()),
						CoreLocation(bounds.westE6(), bounds.southE6()))
				packages.filter {
					viewPoly.map { location -> location.isInsidePolygon(it.parseRoutePoints()) }.reduce { acc, result -> acc && result }
				}.let {
					val existing = it
					if (existing.size > 0) existing.first() else null
				}
			}

			if (separatedPackage != null)
			{
				listener?.onPackageSelected(separatedPackage.id, selectedIds.contains(separatedPackage.id), rides)
				// Recorded after the callback, so the flag is false the first time a package is
				// reported and true on later reports.
				selectedIds.add(separatedPackage.id)
			}
			else listener?.onPackageSelected(null, false, rides)
		}
		finally
		{
			dataRealm.close()
			realm.close()
		}
	}

	override fun onMapClick(position: LatLng)
	{
		// DO NOTHING
	}

	override fun onMarkerClick(marker: Marker): Boolean
	{
		// DO NOTHING
		return false
	}
}
