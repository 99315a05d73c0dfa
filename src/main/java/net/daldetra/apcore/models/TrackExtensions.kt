/*
 * Extension helpers that turn stored model records into map-ready data. A Ride's points are kept
 * as a UTF-8 JSON blob in photo: fullPoints parses it, and decimatePoints thins long results. The
 * GeoPoint and BoundingBox helpers convert grid x/y values to Google Maps LatLng and back through
 * GeoConverter. Other helpers map stored strings and numbers to SymbolType, TrailDifficulty and
 * GemDifficulty, falling back to a default instead of failing. They also give each difficulty a
 * colour, icons and text that depends on AppCore.sport. queryTrailsInBounds selects the rides
 * whose x/y lies inside a spot's box.
 */
package net.daldetra.apcore.models

import android.content.Context
import android.graphics.Color
import android.location.Location
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import io.realm.Realm
import io.realm.RealmResults
import logging.Logger
import app.model.CoreLocation
import app.model.Gem
import app.model.Point
import app.model.Ride
import app.model.Spot
import app.model.Track
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.R
import net.daldetra.aputils.Sport
import org.json.JSONArray
import geo.BoundingBox
import util.GeoConverter
import geo.GeoPoint
import kotlin.math.abs
import kotlin.math.floor

// Long tracks are thinned out to about 1500 points; skipped distances are added to the next kept point
fun Ride.decimatePoints(): List<Point>
    {
        // fullPoints builds new Point objects on each read, so overwriting distance below changes
        // only this list, not the stored blob.
        val allPoints = fullPoints
        val decimatedPoints = mutableListOf<Point>()
        // A list of 3000 points or fewer is returned unchanged.
        if (allPoints.size > 3000) {
            decimatedPoints.add(allPoints.first())
            // Step size chosen so that about 1498 interior points survive; since size is above
            // 3000, the step is at least 2. Example: 4500 points give floor(4498 / 1498) = 3,
            // keeping indexes 3, 6, ... 4497 (1499 points), plus the first and last.
            val elementsToSkipCount = floor((allPoints.size - 2).toDouble() / 1498).toInt()
            var distanceSum = 0f
            // Only interior points are walked; the first and last points are added separately, so
            // both ends always survive.
            for (i in 1..allPoints.size - 2) {
                distanceSum += allPoints[i].distance
                // A kept point takes the summed distances of itself and the skipped points before
                // it. Example: with step 3, index 3 gets the distances of indexes 1, 2 and 3.
                if (i % elementsToSkipCount == 0) {
                    allPoints[i].distance = distanceSum
                    decimatedPoints.add(allPoints[i])
                    distanceSum = 0f
                }
            }
            decimatedPoints.add(allPoints.last())
            return decimatedPoints
        }
        return allPoints
    }

/**
 * Reads photo as a UTF-8 JSON array of point arrays [x, y, distance, elevation, optional float,
 * optional int]. A null blob gives an empty list, and malformed JSON throws JSONException.
 */
val Ride.fullPoints: List<Point>
    get() {
        val points = mutableListOf<Point>()
        if (this.photo != null) {
            val blob = this.photo!!
            val blobString = String(blob, Charsets.UTF_8)
            val blobJson = JSONArray(blobString)
            for (p in 0 until blobJson.length()){
                val point = blobJson.getJSONArray(p)
                // Entries with fewer than four values are skipped. The two optional values are
                // read only when exactly six are present, so a five-value entry leaves both null.
                if (point.length() >= 4){
                    val x = point.getInt(0)
                    val y = point.getInt(1)
                    val distance = point.getDouble(2).toFloat()
                    val elevation = point.getDouble(3).toFloat()
                    var optionalFloat: Float? = null
                    var optionalInt: Int? = null
                    if (point.length() == 6) {
                        optionalFloat = point.getDouble(4).toFloat()
                        optionalInt = point.getInt(5)
                    }
                    points.add(Point(x, y, distance, elevation, optionalFloat, optionalInt))
                }
            }
        }
        return points
    }

/**
 * (g + 1 - |1 - g|) / 2 equals min(g, 1), so the pace term is capped at 1 before it is added to
 * distance and scaled by 1000. Example: pace 10 gives 0.5, so distance 3 gives 3500; pace 40 gives
 * grade 2, which is capped to 1, giving 4000.
 */
fun Ride.computeVMetric(): Int {
    val grade = pace / 20.0f
    val gradeSeconds = (grade + 1.0 - abs(1.0 - grade)) * 0.5
    return ((distance + gradeSeconds) * 1000).toInt()
}

/**
 * Only latitude and longitude are set; all other Location fields keep their defaults.
 */
fun GeoPoint.toAndroidLocation() : Location = Location("net.example.Location").also { location ->
        val latLng = toLatLng()
        location.latitude = latLng.latitude
        location.longitude = latLng.longitude
    }

fun GeoPoint.toLatLng() : LatLng = LatLng(
        GeoConverter.yToLatitude(y),
        GeoConverter.xToLongitude(x))

/**
 * The corners pair t with r and b with l, matching the southwest-then-northeast argument order of
 * LatLngBounds below.
 */
val BoundingBox.northeast : LatLng
    get() = LatLng(
        GeoConverter.yToLatitude(t),
        GeoConverter.xToLongitude(r))

val BoundingBox.southwest : LatLng
    get() = LatLng(
        GeoConverter.yToLatitude(b),
        GeoConverter.xToLongitude(l))

fun BoundingBox.toLatLngBounds() : LatLngBounds = LatLngBounds(southwest, northeast)

/**
 * Turns degrees back into grid values, the reverse of toLatLng.
 */
fun Location.toCoreLocation() : GeoPoint = CoreLocation(GeoConverter.lngToX(longitude), GeoConverter.latToY(latitude))

/**
 * notes must match a SymbolType name exactly, including case. Any failure is logged with the raw
 * value, and unknown is returned.
 */
fun Track.toSymbolType() : SymbolType = try {
        SymbolType.valueOf(notes)
    } catch (e : Exception){
        Logger.e(e, "Unknown SymbolType {}", notes)
        SymbolType.unknown
    }

/**
 * A null weather (through !!) and an unmatched name both end in the catch. The catch yields null,
 * which the elvis turns into green.
 */
fun Ride.toTrailDifficulty() : TrailDifficulty = try {
        TrailDifficulty.valueOf(weather!!)
    } catch (ex : Exception) { null } ?: TrailDifficulty.green

/**
 * missing is the one value not read from a colour resource; it uses plain gray.
 */
fun TrailDifficulty.getDifficultyColor(context: Context) : Int {
    return when(this) {
        TrailDifficulty.green -> ContextCompat.getColor(context, R.color.difficulty_green)
        TrailDifficulty.greenBlue -> ContextCompat.getColor(context, R.color.difficulty_green_blue)
        TrailDifficulty.blue -> ContextCompat.getColor(context, R.color.difficulty_blue)
        TrailDifficulty.blueBlack -> ContextCompat.getColor(context, R.color.difficulty_blue_black)
        TrailDifficulty.black -> ContextCompat.getColor(context, R.color.difficulty_black)
        TrailDifficulty.dblack -> ContextCompat.getColor(context, R.color.difficulty_dblack)
        TrailDifficulty.missing -> Color.GRAY
    }
}

/**
 * missing returns 0, which is not a valid resource id, so callers must check for it before loading
 * a drawable.
 */
fun TrailDifficulty.getDifficultyIcon() : Int = when(this){
        TrailDifficulty.green -> R.drawable.ic_difficulty_green
        TrailDifficulty.greenBlue -> R.drawable.ic_difficulty_green_blue
        TrailDifficulty.blue -> R.drawable.ic_difficulty_blue
        TrailDifficulty.blueBlack -> R.drawable.ic_difficulty_blue_black
        TrailDifficulty.black -> R.drawable.ic_difficulty_black
        TrailDifficulty.dblack -> R.drawable.ic_difficulty_dblack
        TrailDifficulty.missing -> 0
    }

/**
 * Same mapping as getDifficultyIcon but with dark drawables; missing again returns 0.
 */
fun TrailDifficulty.getDifficultyIconDark() : Int = when(this){
        TrailDifficulty.green -> R.drawable.ic_difficulty_green_dark
        TrailDifficulty.greenBlue -> R.drawable.ic_difficulty_green_blue_dark
        TrailDifficulty.blue -> R.drawable.ic_difficulty_blue_dark
        TrailDifficulty.blueBlack -> R.drawable.ic_difficulty_blue_black_dark
        TrailDifficulty.black -> R.drawable.ic_difficulty_black_dark
        TrailDifficulty.dblack -> R.drawable.ic_difficulty_dblack_dark
        TrailDifficulty.missing -> 0
    }

/**
 * The text depends on the global AppCore.sport as well as the level. It is null for sports other
 * than Bike, Hike, Run and Ski, and for every Ski level below dblack. missing gives an empty
 * string in those four sports.
 */
val TrailDifficulty.description : String?
    get() = when(AppCore.sport){
        Sport.Bike -> {
            when(this){
                TrailDifficulty.green -> "5% grade, 2\" obstacles"
                TrailDifficulty.greenBlue -> "Easy/Intermediate"
                TrailDifficulty.blue -> "10% grade, 8\" obstacles, short harder sections"
                TrailDifficulty.blueBlack -> "Intermediate/Difficult"
                TrailDifficulty.black -> "15% grade, 15\" obstacles, occasional harder sections"
                TrailDifficulty.dblack -> "20% grade, 15+\" obstacles, many harder sections"
                TrailDifficulty.missing -> ""
            }
        }
        Sport.Hike, Sport.Run -> {
            when(this){
                TrailDifficulty.green -> "walking with no obstacles and low grades"
                TrailDifficulty.greenBlue -> "Easy/Intermediate"
                TrailDifficulty.blue -> "10% grade, small rocks and roots, easy scrambling"
                TrailDifficulty.blueBlack -> "Intermediate/Difficult"
                TrailDifficulty.black -> "15% grade, large obstacles, possible scrambling or climbing"
                TrailDifficulty.dblack -> "20% grade, 15+\" obstacles, many harder sections"
                TrailDifficulty.missing -> ""
            }
        }
        Sport.Ski -> {
            when(this){
                TrailDifficulty.green,
                TrailDifficulty.greenBlue,
                TrailDifficulty.blue,
                TrailDifficulty.blueBlack,
                TrailDifficulty.black -> null
                TrailDifficulty.dblack -> "rocky; extremely steep; falls could be unstoppable and deadly"
                TrailDifficulty.missing -> ""
            }
        }
        else -> null
    }

/**
 * fromValue can return null for an unrecognised number; such gems default to OnTheRoad.
 */
fun Gem.toGemDifficulty() : GemDifficulty = GemDifficulty.fromValue(difficulty) ?: GemDifficulty.OnTheRoad

/**
 * Both ranges are inclusive, and y must lie between b and t, so t is the upper y bound. The
 * results are live Realm results, so realm must stay open while they are read.
 */
fun Spot.queryTrailsInBounds(realm: Realm) : RealmResults<Ride> {
    return realm.where(Ride::class.java)
        .greaterThanOrEqualTo("x", l)
        .lessThanOrEqualTo("x", r)
        .lessThanOrEqualTo("y", t)
        .greaterThanOrEqualTo("y", b)
        .findAll()
}
