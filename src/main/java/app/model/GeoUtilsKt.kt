/*
 * Extension properties and functions that convert the app's projected x/y geometry into Google
 * Maps and Android location types and back. They also decode a ride's stored track into Point
 * objects and thin long tracks, and score rides from their ratings. The remaining extensions map
 * stored difficulty and symbol names onto enums, with their text, colours and icons. Track data
 * flows from fullPoints, which parses it, into points, which downsamples it. The only outside
 * state read is AppCore.sport, in description.
 */
package app.model

import android.content.Context
import android.location.Location
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import geo.BoundingBox
import util.GeoConverter
import geo.GeoPoint
import io.realm.Realm
import io.realm.RealmResults
import logging.Logger
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.R
import net.daldetra.apcore.models.GemDifficulty
import net.daldetra.apcore.models.SymbolType
import net.daldetra.apcore.models.TrailDifficulty
import net.daldetra.aputils.Sport
import org.json.JSONArray

/**
 * GeoConverter turns y into latitude and x into longitude.
 */
val GeoPoint.position: LatLng
    get() {
        return LatLng(GeoConverter.yToLatitude(this.y), GeoConverter.xToLongitude(this.x))
    }

/**
 * Tracks of 3000 points or fewer come back unchanged. Longer ones are thinned to about 1500
 * points, keeping the first and last.
 */
val Ride.points: List<Point>
    get() {

        val points = fullPoints
        val small = ArrayList<Point>()

        if (points.size > 3000) {
            small.add(points.first())

            val numPoints = 1500
            // ep is the floor of interior points over 1498. For 4500 points, 4498 / 1498 ≈ 3.003
            // gives ep 3, so indices 3, 6, … 4497 are kept: 1499 points plus both ends. Above 3000
            // points ep is at least 2, so the modulo never divides by zero.
            val circLen = (points.size - 2).toDouble() / (numPoints.toDouble() - 2)
            val ep = Math.floor(circLen).toInt()
            var sum = 0.0f
            for (i in 1 until points.size - 1) {
                val b = points[i]
                // sum gathers the distances of every interior point since the last kept one,
                // including the kept point itself.
                sum += b.distance
                if (i % ep == 0) {
                    // This changes distance on a Point taken from fullPoints. Those objects are
                    // built fresh on each call, so the change stays local to this list.
                    b.distance = sum
                    small.add(b)
                    sum = 0.0f
                }
            }
            small.add(points.last())
        } else {
            return points
        }

        return small
    }

/**
 * Decodes the photo bytes as UTF-8 JSON: an array of arrays holding x, y, distance, elevation and,
 * with exactly six items, difficulty and grade. A null photo gives an empty list; text that isn't
 * a JSON array makes JSONArray throw JSONException.
 */
val Ride.fullPoints: List<Point>
    get() {
        val out = ArrayList<Point>()
        val data = photo ?: return out

        val str = String(data, Charsets.UTF_8)
        val points = JSONArray(str)
        for (i in 0 until points.length()) {
            val array = points.getJSONArray(i)
            // Entries with fewer than four items are skipped. Lengths four, five or over six leave
            // diff and grade null.
            if (array.length() >= 4) {
                val x = array.getInt(0)
                val y = array.getInt(1)
                val dist = array.getDouble(2).toFloat()
                val ele = array.getDouble(3).toFloat()
                var diff: Float? = null
                var grade: Int? = null
                if (array.length() == 6) {
                    diff = array.getDouble(4).toFloat()
                    grade = array.getInt(5)
                }
                out.add(Point(x, y, dist, ele, diff, grade))
            }
        }

        return out
    }

val BoundingBox.southwest: LatLng
    get() {
        return LatLng(GeoConverter.yToLatitude(this.b), GeoConverter.xToLongitude(this.l))
    }

val BoundingBox.northeast: LatLng
    get() {
        return LatLng(GeoConverter.yToLatitude(this.t), GeoConverter.xToLongitude(this.r))
    }

/**
 * Only latitude and longitude are set; the other Location fields keep their defaults.
 */
val GeoPoint.androidLocation: Location
    get() {
        val location = Location("net.adventureproejcts.Location")
        val latlng = position
        location.latitude = latlng.latitude
        location.longitude = latlng.longitude
        return location
    }

/**
 * Inverse of position: longitude becomes x and latitude becomes y.
 */
val Location.coreLocation: GeoPoint
    get() {
        return CoreLocation(GeoConverter.lngToX(this.longitude), GeoConverter.latToY(this.latitude))
    }

/**
 * LatLngBounds throws IllegalArgumentException if the south-west latitude exceeds the north-east
 * one, so b must not map north of t.
 */
val BoundingBox.bounds: LatLngBounds
    get() {
        return LatLngBounds(southwest, northeast)
    }

/**
 * The score is (average + bonus) × 1000, truncated. The bonus c × (u + 1 − d) equals count/20 up
 * to 20 ratings and 1 beyond. For example, average 3.5 with 10 ratings gives u 0.5, d 0.5, bonus
 * 0.5 and a score of 4000. With 40 ratings it gives u 2, d 1, bonus 1 and a score of 4500.
 */
fun RideModel.computeScore(): Int {
    val c = 0.5
    val t = scoreAvg.toDouble()
        val u = scoreCount.toFloat().div(20.0f).toDouble()
        val d = Math.abs(1 - u)
        return ((t + c * (u + 1 - d)) * 1000.0).toInt()
}

val SymbolEntry.type: SymbolType
    get() {
        try {
            // An unknown name is logged and yields SymbolType.unknown instead of propagating the
            // exception.
            return SymbolType.valueOf(this.symbolType)
        } catch (ex: Exception) {
            Logger.e(ex, "Unknown SymbolType {}", this.symbolType)
            return SymbolType.unknown
        }

    }

val Gem.difficulty: GemDifficulty
    get() = GemDifficulty.fromValue(difficulty) ?: GemDifficulty.OnTheRoad

fun Spot.findTrailsInBounds(realm: Realm): RealmResults<Ride> {
    // Matches rides whose x lies in l..r and whose y lies in b..t, ends included. t is the upper y
    // bound.
    return realm.where(Ride::class.java)
            .greaterThanOrEqualTo("x", l)
            .lessThanOrEqualTo("x", r)
            .lessThanOrEqualTo("y", t)
            .greaterThanOrEqualTo("y", b)
            .findAll()
}

val Ride.difficulty: TrailDifficulty
    get() {
        try {
            // The difficulty is read by enum name from the weather field. Both an unknown name and
            // a null caught from the !! fall back to green.
            return TrailDifficulty.valueOf(this.weather!!)
        } catch (ex: Exception) {
            return TrailDifficulty.green
        }

    }

val TrailDifficulty.description: String?
    get() {
        // The text depends on the global AppCore.sport. Other sports get null, Ski has text only
        // for dblack, and missing gives an empty string, so callers must handle both null and
        // empty.
        when (AppCore.sport) {
            Sport.Bike -> return when (this) {
                TrailDifficulty.green -> "5% grade, 2\" obstacles"
                TrailDifficulty.greenBlue -> "Easy/Intermediate"
                TrailDifficulty.blue -> "10% grade, 8\" obstacles, short harder sections"
                TrailDifficulty.blueBlack -> "Intermediate/Difficult"
                TrailDifficulty.black -> "15% grade, 15\" obstacles, occasional harder sections"
                TrailDifficulty.dblack -> "20% grade, 15+\" obstacles, many harder sections"
                TrailDifficulty.missing -> ""
            }
            Sport.Hike, Sport.Run -> return when (this) {
                TrailDifficulty.green -> "walking with no obstacles and low grades"
                TrailDifficulty.greenBlue -> "Easy/Intermediate"
                TrailDifficulty.blue -> "10% grade, small rocks and roots, easy scrambling"
                TrailDifficulty.blueBlack -> "Intermediate/Difficult"
                TrailDifficulty.black -> "15% grade, large obstacles, possible scrambling or climbing"
                TrailDifficulty.dblack -> "20% grade, 15+\" obstacles, many harder sections"
                TrailDifficulty.missing -> ""
            }
            Sport.Ski -> return when (this) {
                TrailDifficulty.green, TrailDifficulty.greenBlue, TrailDifficulty.blue, TrailDifficulty.blueBlack, TrailDifficulty.black -> null
                TrailDifficulty.dblack -> "rocky; extremely steep; falls could be unstoppable and deadly"
                TrailDifficulty.missing -> ""
            }
            else -> return null
        }
    }

fun TrailDifficulty.getDifficultyColor(context: Context): Int {
    // Colours are resolved through the context. missing gets a fixed colour int instead of a
    // resource.
    return when (this) {
        TrailDifficulty.green -> ContextCompat.getColor(context, R.color.difficulty_green)
        TrailDifficulty.greenBlue -> ContextCompat.getColor(context, R.color.difficulty_green_blue)
        TrailDifficulty.blue -> ContextCompat.getColor(context, R.color.difficulty_blue)
        TrailDifficulty.blueBlack -> ContextCompat.getColor(context, R.color.difficulty_blue_black)
        TrailDifficulty.black -> ContextCompat.getColor(context, R.color.difficulty_black)
        TrailDifficulty.dblack -> ContextCompat.getColor(context, R.color.difficulty_dblack)
        TrailDifficulty.missing -> -7829368
    }
}

val TrailDifficulty.icon: Int
    get() {
        // missing maps to 0, which is not a valid drawable id, so callers must check it before
        // loading.
        return when (this) {
            TrailDifficulty.green -> R.drawable.ic_difficulty_green
            TrailDifficulty.greenBlue -> R.drawable.ic_difficulty_green_blue
            TrailDifficulty.blue -> R.drawable.ic_difficulty_blue
            TrailDifficulty.blueBlack -> R.drawable.ic_difficulty_blue_black
            TrailDifficulty.black -> R.drawable.ic_difficulty_black
            TrailDifficulty.dblack -> R.drawable.ic_difficulty_dblack
            TrailDifficulty.missing -> 0
        }
    }

val TrailDifficulty.iconDark: Int
    get() {
        // Same mapping as icon but with the dark drawables. missing again yields 0.
        return when (this) {
            TrailDifficulty.green -> R.drawable.ic_difficulty_green_dark
            TrailDifficulty.greenBlue -> R.drawable.ic_difficulty_green_blue_dark
            TrailDifficulty.blue -> R.drawable.ic_difficulty_blue_dark
            TrailDifficulty.blueBlack -> R.drawable.ic_difficulty_blue_black_dark
            TrailDifficulty.black -> R.drawable.ic_difficulty_black_dark
            TrailDifficulty.dblack -> R.drawable.ic_difficulty_dblack_dark
            TrailDifficulty.missing -> 0
        }
    }
