/*
 * Helpers on Activity2 that decide whether its condition data needs refreshing and pick its newest
 * report.
 */
package net.daldetra.apcore

import io.realm.Sort
import app.model.Activity2
import app.model.TrailConditionReport
import java.util.Date

fun Activity2.isStale(): Boolean {
    val trailConditionDate = this.startedAtValue
    // A missing start date counts as stale.
    val isStale = if (trailConditionDate == null) {
        true
    } else {
        val curTimeStamp = Date().time
        val storedTimeStamp = trailConditionDate.time
        val timeStampDiff = curTimeStamp - storedTimeStamp
        // Integer division drops leftover milliseconds, and the > is strict, so 86,400,999 ms
        // becomes 86400 s and is not stale.
        val secDiff = timeStampDiff / 1000L // msec to sec
        val dayDiff = (secDiff > 86400L) // it's been more than a day since the last check
        dayDiff
    }

    return isStale
}

fun Activity2.latestEntry(): TrailConditionReport? {
    val latestTrailConditionsReport: TrailConditionReport? =
        conditions.sort("date", Sort.DESCENDING).firstOrNull()
    return latestTrailConditionsReport
}
