package net.daldetra.apcore

import app.model.LogEntry
import app.model.Recording
import app.model.computeAscentDescent
import app.model.computeDuration
import kotlin.random.Random
import org.json.JSONArray

fun Recording.toRecord(): LogEntry {
    val record = LogEntry()
    record.index = Random.nextInt() * -1 // Don't use the same indexes
    record.title = title
    // Throws NumberFormatException unless distanceText is integer text.
    record.duration = distanceText.toInt()
    record.seconds = computeDuration()
    // Index 0 is the ascent and index 1 is the descent.
    computeAscentDescent().apply {
        record.ascent = this[0]
        record.descent = this[1]
    }
    record.date = startDateText
    record.points = this.toJsonBytes()
    return record
}

/**
 * Returns null when entries is null or empty. Tracks with no samples give an empty array, not
 * null.
 */
fun Recording.getPoints(): Array<Array<Int>>? {
    entries?.let { tracks ->
        if (tracks.isNotEmpty()) {
            val list = mutableListOf<Array<Int>>()
            for (track in tracks) {
                track.readSamples()?.forEach {
                    val coord = arrayOf(it.countA, it.countB)
                    list.add(coord)
                }
            }
            return list.toTypedArray()
        }
    }
    return null
}

/**
 * Returns null when there are no points. Output is indented by 2, e.g. (3,4) becomes a nested
 * array spread over several lines.
 */
fun Recording.toJsonBytes(): ByteArray? {
    getPoints()?.let { coords ->
        if (coords.isNotEmpty()) {
            val json = JSONArray()
            coords.forEach {
                val point = JSONArray()
                point.put(it[0])
                point.put(it[1])
                json.put(point)
            }
            return json.toString(2).toByteArray()
        }
    }
    return null
}
