/*
 * Converts a Recording into a LogEntry. It copies the title, the distance, the duration, the
 * ascent, the descent and the date, and stores the points as pretty-printed JSON bytes. getPoints
 * gathers the [x, y] samples of every track in order, and toJsonBytes returns null when there are
 * no points.
 */
package net.daldetra.apcore

import app.model.LogEntry
import app.model.Recording
import app.model.computeAscentDescent
import app.model.computeDuration
import kotlin.random.Random
import org.json.JSONArray

fun Recording.toRecord(): LogEntry {
    val record = LogEntry()
    record.id = Random.nextInt() * -1 // Don't use the same indexes
    record.title = title
    // The distance is truncated to whole meters.
    record.seconds = distance.toInt()
    record.duration = computeDuration()
    computeAscentDescent().apply {
        // Index 0 of computeAscentDescent is read as ascent and index 1 as descent.
        record.ascent = this[0]
        record.descent = this[1]
    }
    record.date = date
    record.points = this.toJsonBytes()
    return record
}

fun Recording.getPoints(): Array<Array<Int>>? {
    entries?.let { tracks ->
        if (tracks.isNotEmpty()) {
            val list = mutableListOf<Array<Int>>()
            for (track in tracks) {
                track.samples?.forEach {
                    val coord = arrayOf(it.x, it.y)
                    list.add(coord)
                }
            }
            // When the tracks have no samples, this returns an empty array, which toJsonBytes
            // turns into null.
            return list.toTypedArray()
        }
    }
    return null
}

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
            // An indent of 2 prints one coordinate per line, and toByteArray encodes the text as
            // UTF-8.
            return json.toString(2).toByteArray()
        }
    }
    return null
}
