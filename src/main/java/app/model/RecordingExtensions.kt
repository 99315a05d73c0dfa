package app.model

import android.location.Location
import android.os.Build
import java.util.Date
import kotlin.math.abs
import net.daldetra.apcore.models.RecordingStatus
import net.daldetra.apcore.models.toAndroidLocation
import util.GeoConverter
import geo.GeoPoint

/**
 * Adds the location to the last segment and updates the total distance.
 */
fun Recording.addLocation(location: Location) {
    val segments = entries!!
    // With no segment the location is dropped; startSegment must run first.
    if (segments.size > 0) {
        val reading = entries!!.last()
        reading?.let {
            reading.appendPoint(location)
            // Sum up the segments to set the total distance
            var distance = 0f
            // The total is recomputed from every segment, so it always equals their sum.
            for (eachReading: Reading in entries!!) {
                distance += eachReading.value
            }
            this.distance = distance
        }
    }
}

/**
 * Adds a stats point for the location and updates the distance of the segment
 */
fun Reading.appendPoint(location: Location) {
    // Measured against the previous point before this one is added; a segment's first point adds
    // no distance.
    val lastPoint = getLastPoint()
    lastPoint?.let {
        value += location.distanceTo(it.toAndroidLocation())
    }

    val stats = Stats()
    stats.x = GeoConverter.lngToX(location.longitude)
    stats.y = GeoConverter.latToY(location.latitude)

    stats.timestamp = Date(location.time)
    stats.altitude = location.altitude.toFloat()
    stats.horizontalAccuracy = location.accuracy

    // The vertical accuracy is not available below Api 26.
    stats.verticalAccuracy = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {location.verticalAccuracyMeters}else{location.accuracy}

    val points = samples
    points?.let { points.add(stats) }
}

/**
 * Closes the last segment and starts a new one
 */
fun Recording.startSegment() {
    // Set the date to pause on the last segment if needed
    closeLastSegment()

    // A new segment starts now; its pause date stays null until it is closed.
    val reading = Reading()
    reading.syncedAt = Date()
    reading.recordedAt = Date()

    val readings = entries!!
    readings.add(reading)
}

/**
 * The total recorded time in ms. A segment that is still open counts until now.
 * @return
 */
fun Recording.computeDuration(): Long {
    var totalTimeMs: Long = 0
    val now = Date()
    for (reading : Reading in entries!!) {
        val start: Date
        val stop: Date
        // syncedAt marks the start and editedAt the pause, e.g. 10:00 to 10:05 gives
        // 300000 ms.
        if (reading.syncedAt != null && reading.editedAt != null) {
            stop = reading.editedAt!!
            start = reading.syncedAt!!
        } else if (reading.syncedAt != null) {
            stop = now
            start = reading.syncedAt!!
        } else {
            continue
        }
        val stopLong = stop.time
        val startLong = start.time
        totalTimeMs += stopLong - startLong
    }
    return totalTimeMs
}

/**
 * Sets the paused date on the last segment if it isn't set yet.
 */
fun Recording.closeLastSegment() {
    val segments = entries!!
    if (segments.size > 0) {
        val reading: Reading? = entries!!.last()
        reading?.let {
            // An already paused segment keeps its first pause date, so repeated calls don't extend
            // it.
            val paused = reading.editedAt
            if (paused == null) {
                reading.editedAt = Date()
            }
        }
    }
}

fun Recording.computeAscentDescent(): Array<Float> {
    var ascent = 0f
    var descent = 0f
    val segments = entries
    if (segments != null) {
        for (reading in segments) {
            // Assume the points are sorted
            val stats = reading.samples
            // last resets per segment, so altitude changes across segment boundaries are ignored.
            var last: Stats? = null
            stats?.let {
                for (current in stats) {
                    last?.let {
                        // Only use the altitude change if it is larger than 10
                        val delta = current.altitude - it.altitude
                        // last moves only past 10, so small steps add up: 100, 105, 111 counts 11.
                        if (abs(delta) > 10f) {
                            if (delta > 0) {
                                ascent += delta
                            } else {
                                descent += delta
                            }
                            last = current
                        }
                    } ?: run {
                        last = current
                    }
                }
            }
        }
    }
    // flip the sign on descent to make it a positive max descent
    descent *= -1f
    // Index 0 is ascent, index 1 is descent, both non-negative.
    return arrayOf(ascent, descent)
}

/**
 * Convert to or from enum string value
 */
fun Recording.getRecordingStatus(): RecordingStatus = status.let { RecordingStatus.valueOf(it) }

fun Recording.setRecordingStatus(value: RecordingStatus) { status = value.value }

/**
 * The last sample of this segment, or null if there is none
 */
fun Reading.getLastPoint(): GeoPoint? {
    // A missing or empty sample list yields null.
    return samples?.run { if (size>0) last() else null }
}
