/*
 * Converts a Recording into an ActivityPoint, carrying its title, distance, recorded time, ascent
 * and descent, with its track points serialized as UTF-8 JSON bytes.
 */
package net.daldetra.apcore

import app.model.ActivityPoint
import app.model.Recording
import model.computeAscentDescent
import model.totalRecordedTime
import org.json.JSONArray
import kotlin.random.Random

fun Recording.toRecord(): ActivityPoint {

    val r = ActivityPoint()

    // The id is a negated random Int, not taken from the recording.
    r.idValue = Random.Default.nextInt() * -1
    r.titleName = this.title

    r.lengthValue = this.distance.toInt()
    r.durationValue = this.totalRecordedTime()

    val (ascent, descent) = this.computeAscentDescent()
    r.ascentValue = ascent
    r.descentValue = descent

    r.timestamp = this.startDate
    r.pointsBytes = this.toJsonBytes()

    return r
}

fun Recording.getPointPairs(): Array<Array<Int>>? {
    val segments = this.segmentsValue
    // A null or empty segment list gives null, but segments without points give an empty array.
    if ((segments == null) || (segments.isEmpty()))  {
        return null
    } else {
        return segments
            .flatMap { it.pointsValue ?: emptyList() }
            .map { sample -> arrayOf(sample.x, sample.y) }
            .toTypedArray()
    }
}

fun Recording.toJsonBytes(): ByteArray? {
    val pairs = getPointPairs()

    // Covers both cases above, so a recording with no points yields null bytes.
    if (pairs.isNullOrEmpty()) {
        return null
    }

    val jsonArray = JSONArray()
    for (pair in pairs) {
        val pointJson = JSONArray()
        pointJson.put(pair[0])
        pointJson.put(pair[1])
        jsonArray.put(pointJson)
    }
    // An indent of 2 pretty-prints, so one point (3,4) becomes [[3,4]] spread over several lines.
    val jsonString = jsonArray.toString(2)

    return jsonString.toByteArray(kotlin.text.Charsets.UTF_8)
}
