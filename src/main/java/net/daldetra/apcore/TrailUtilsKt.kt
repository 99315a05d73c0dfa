/*
 * Ride helpers that return the newest condition by date and flag a ride as stale.
 */
package net.daldetra.apcore

import app.model.Ride
import app.model.TrailCondition
import io.realm.Sort
import java.util.Date

val Ride.findLatestEntry: TrailCondition?
    get() = points.sort("date", Sort.DESCENDING).firstOrNull()

val Ride.isStale: Boolean
    get() {
        return if (date == null) {
            true
        } else {
            val now = Date().time
            // diff is in milliseconds, and whole seconds are compared with 86,400, so a ride
            // exactly 24 hours old is not stale.
            val diff = now - date!!.time
            (diff / 1000.toLong()) > 24.toLong() * 60.toLong() * 60.toLong()
        }
    }
