/*
 * Looks up the first Ride with the given id in a data realm that stays open only during run. If
 * one is found, its profile points become chart entries and are passed with other ride values to
 * the listener, on the running thread. If no ride matches, the listener is never called.
 */
package trail.elevation

import app.model.Ride
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.models.toAndroidLocation
import net.daldetra.apcore.openDataRealm

/**
 * Loads a trail's elevation profile for a specified trail id
 */
class TrailProfileLoader(private val trailId: Int, private val listener: TrailProfileListener) : Runnable {
    override fun run() {
        AppCore.openDataRealm().use { realm ->
            val ride = realm.where(Ride::class.java).equalTo("id", trailId).findFirst() as Ride?
            if (ride != null) {
                val profilePoints  = ride.profilePoints().map {ProfileEntry(it)}
                listener.onProfileLoaded(
                    profilePoints,
                    ride.toAndroidLocation(),
                    ride.laps,
                    ride.distance,
                    ride.rating,
                    ride.maxSpeed
                )
            }
        }
    }
}
