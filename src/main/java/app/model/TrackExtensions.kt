/*
 * Extension functions that build and summarise a track recorded as segments of samples.
 * Recording.appendLocation adds a sample to the last segment, then recomputes the recording's
 * distance from all segments. startSegment closes the previous segment first by stamping its
 * updatedAtValue, which totalRecordedTime treats as that segment's end. Ascent and descent come
 * from sample elevations, with a 10-unit noise threshold.
 */
package app.model

import android.location.Location
import android.os.Build
import util.GeoConverter
import geo.GeoPoint
import net.daldetra.apcore.models.RecordingStatus
import java.util.Date
import kotlin.math.abs

fun Segment.addPointToSegment(location: Location) {
    val point = getLastPoint()
    if (point != null) {
        // The distance grows by the metres from the previous sample to the new location, so the
        // first sample in a segment adds nothing.
        this.distanceValue += location.distanceTo(point.toAndroidLocation())
    }

    val geoLocation = ElevationSample()
    geoLocation.sampleCount = GeoConverter.lngToX(location.longitude)
    geoLocation.sampleIndex = GeoConverter.latToY(location.latitude)
    geoLocation.sampleDate = Date(location.time)
    geoLocation.elevation = location.altitude.toFloat()
    geoLocation.grade = location.accuracy.toFloat()

    // Vertical accuracy is only read from API 26 onward, and older devices fall back to horizontal
    // accuracy.
    val vAccuracy = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        location.verticalAccuracyMeters
    } else {
        location.accuracy
    }
    geoLocation.distance = vAccuracy.toFloat()

    pointsValue?.add(geoLocation)
}

fun Recording.appendLocation(location: Location) {
    // With no segment present the location is dropped, so startSegment must have been called
    // first.
    if (this.segmentsValue!!.size > 0) {
        val segment = this.segmentsValue!!.last()
        if (segment != null) {
            segment.addPointToSegment(location)

            // The total is rebuilt from every segment rather than incremented, so it always equals
            // their sum.
            var distance = 0f
            for (seg in this.segmentsValue!!) {
                distance += seg.distanceValue
            }
            this.distanceValue = distance
        }
    }
}

fun Recording.startSegment() {
    // The previous segment gets its updatedAtValue before the new one is appended.
    this.finishLastSegment()
    val segment = Segment()
    segment.endTimeValue = Date()
    segment.startTimeValue = Date()
    this.segmentsValue!!.add(segment)
}

fun Recording.finishLastSegment() {
    if (this.segmentsValue!!.size > 0) {
        val segment = this.segmentsValue!!.last()
        // The time is only stamped once, so repeated calls keep the first finish time.
        if (segment != null && segment.updatedAtValue == null) {
            segment.updatedAtValue = Date()
        }
    }
}

fun Recording.totalRecordedTime(): Long {
    val now = Date()
    var totalMillis: Long = 0
    for (segment in this.segmentsValue!!) {
        // A finished segment counts updatedAtValue minus endTimeValue, an open one counts up to
        // now, and one without endTimeValue adds nothing.
        if (segment.endTimeValue != null && segment.updatedAtValue != null) {
            totalMillis += segment.updatedAtValue!!.time - segment.endTimeValue!!.time
        } else if (segment.endTimeValue != null) {
            totalMillis += now.time - segment.endTimeValue!!.time
        }
    }
    return totalMillis
}

fun Recording.computeAscentDescent(): Array<Float> {
    var ascent = 0.0f
    var descent = 0.0f
    segmentsValue?.forEach { s ->
        var lastPoint: ElevationSample? = null
        s.pointsValue?.forEach { point ->
            if (lastPoint != null) {
                val diff = point.elevation - lastPoint!!.elevation
                // Changes of 10 or less are ignored as noise
                if (abs(diff) > 10 * 1.0f) {
                    if (diff > 0) {
                        ascent += diff
                    } else {
                        descent += diff
                    }
                    // lastPoint only moves on accepted changes, so slow climbs still add up: for
                    // 100, 105, 112 the 5 is skipped, then 12 is counted from 100.
                    lastPoint = point
                }
            } else {
                lastPoint = point
            }
        }
    }
    // Descent is summed from negative diffs, so it is negated to return two non-negative values.
    return arrayOf(ascent, -1 * descent)
}

fun Segment.getLastPoint(): GeoPoint? {
    if (pointsValue != null && pointsValue!!.size > 0) {
        return pointsValue!!.last()
    }
    return null
}

fun Recording.getRecordingStatus(): RecordingStatus {
    return RecordingStatus.valueOf(statusValue)
}

fun Recording.setRecordingStatus(value: RecordingStatus) {
    statusValue = value.value
}
