/*
 * Builds the app's model objects from org.json objects, one stateless function per record kind,
 * with no shared state and no required call order. Required keys are read with getInt, getString
 * and getDouble, which throw JSONException when the key is missing or has the wrong type. Optional
 * keys use the opt calls, which fall back to 0, "" or NaN. Comment arrays inside submitted places
 * and trails go through parseComment, which also uses a shared map of users keyed by id to attach
 * authors. Whole-second timestamps are multiplied by 1000L to become millisecond Date values.
 */
package net.daldetra.apcore.sync.packagesync

import logging.Logger
import app.model.AreaSearchItem
import app.model.Category
import app.model.Gem
import app.model.GemSearchItem
import app.model.Package
import app.model.Photo
import app.model.Ride
import app.model.Spot
import app.model.Track
import app.model.TrailCondition
import app.model.TrailSearchItem
import app.model.Trip

import net.daldetra.apcore.models.AreaSearchItemType
import net.daldetra.apcore.models.FeaturedPhotoAlignment
import net.daldetra.apcore.models.TrailConditionStatus
import net.daldetra.apcore.models.TrailDifficulty

import org.json.JSONException
import org.json.JSONObject

import java.util.Date

object PackageJsonParser {

    /**
     * Produces a Category in which the avatar string lands in summary; a missing id, name or
     * avatar throws instead of yielding a partial object.
     */
    fun parseUser(obj: JSONObject): Category {
        val id = obj.getInt("id")
        val name = obj.getString("name")
        val avatar = obj.getString("avatar")

        val result = Category()
        result.id = id
        result.name = name
        result.summary = avatar

        return result
    }

    fun parsePark(obj: JSONObject): Spot {
        val result = Spot()
        result.title = obj.getString("title")
        result.id = obj.getInt("id")
        result.state = obj.optString("state")
        result.x = obj.getInt("x")
        result.y = obj.getInt("y")
        result.t = obj.optInt("t")
        result.l = obj.optInt("l")
        result.b = obj.optInt("b")
        result.r = obj.optInt("r")
        result.visitors = obj.optInt("visitors")
        result.featuredImgId = obj.optInt("featuredImg")
        // isNull is true both for an absent key and for an explicit JSON null, so either case
        // stores null rather than the "" that optString alone would give.
        result.sponsorImg = if (obj.isNull("sponsorImg")) null else obj.optString("sponsorImg")
        result.sponsorName = if (obj.isNull("sponsorName")) null else obj.optString("sponsorName")
        result.sponsorUrl = if (obj.isNull("sponsorUrl")) null else obj.optString("sponsorUrl")
        result.complete = obj.optInt("complete", 0) == 1
        result.phone = obj.optString("phone")
        // A missing key gives "" from optString, so these fields become empty byte arrays, not
        // null.
        result.climateData = obj.optString("climate")?.toByteArray()
        result.webcamData = obj.optString("cams")?.toByteArray()
        result.textSectionData = obj.optString("textSections")?.toByteArray()
        result.detailsUrl = obj.optString("detailsUrl")
        result.parentId = obj.optInt("parentId")
        result.numTrails = obj.optInt("numTrails")

        val searchRadius = obj.optInt("searchRadius", 0)
        // Also runs when no "t" was sent, since optInt then left t at 0; with radius 0 the box
        // collapses onto the centre point (t = b = y, l = r = x). Example: x=100, y=200, radius 50
        // gives t=250, b=150, l=50, r=150.
        if (searchRadius > 0 || result.t == 0) {
            // Build the bounding box around the center point using the search radius
            result.t = result.y + searchRadius
            result.b = result.y - searchRadius
            result.l = result.x - searchRadius
            result.r = result.x + searchRadius
        }

        // valueOf matches enum constant names exactly, so a missing key ("") or an unknown name
        // throws IllegalArgumentException and yields null, leaving rawFeaturedPhotoAlignment at
        // its default.
        val align: FeaturedPhotoAlignment? = try {
            val featuredImageAlign = obj.optString("featuredImgAlign")
            FeaturedPhotoAlignment.valueOf(featuredImageAlign)
        } catch (e: IllegalArgumentException) {
            null
        }

        align?.let {
            result.rawFeaturedPhotoAlignment = it.value
        }

        return result
    }

    fun parseAreaItem(obj: JSONObject, foundOffline: Boolean): AreaSearchItem {
        return AreaSearchItem(
            type = AreaSearchItemType.AREA,
            id = obj.getInt("ap_id"),
            title = obj.getString("title_display"),
            location = obj.optString("location_short", ""),
            foundOffline = foundOffline,
            t = obj.getInt("t"),
            b = obj.getInt("b"),
            r = obj.getInt("r"),
            l = obj.getInt("l")
        )
    }

    fun parseCityItem(obj: JSONObject, foundOffline: Boolean): AreaSearchItem {
        // Only the first two comma-separated pieces are used. "Boulder, CO" gives title "Boulder"
        // and location "CO". "A, B, C" drops "C". With no comma the location is "". The title is
        // not trimmed.
        val titleDisplay = obj.getString("title_display").split(',')
        val title = titleDisplay.getOrElse(0) { "" }
        val description = titleDisplay.getOrElse(1) { "" }.trim()

        return AreaSearchItem(
            type = AreaSearchItemType.CITY,
            id = obj.getInt("ap_id"),
            title = title,
            location = description,
            foundOffline = foundOffline,
            t = obj.getInt("t"),
            b = obj.getInt("b"),
            r = obj.getInt("r"),
            l = obj.getInt("l")
        )
    }

    /**
     * Returns null when the key is absent or not an array, and an empty array for []. An element
     * that getInt cannot read as a number throws JSONException to the caller.
     */
    fun parseIntegerArray(obj: JSONObject, key: String): Array<Int>? {
        val objArray = obj.optJSONArray(key)
        objArray?.let {
            val intArray = mutableListOf<Int>()

            // For length 0 the range 0..-1 is empty, so no element is read.
            for (idx in 0..it.length() - 1) {
                intArray.add(it.getInt(idx))
            }

            return intArray.toTypedArray()
        }

        return null
    }

    /**
     * Returns null instead of throwing when a required key is missing, so callers can skip a bad
     * comment and keep the rest.
     */
    fun parseComment(obj: JSONObject, users: Map<Int, Category>?): Trip? {
        try {
            val commentId = obj.getInt("id")
            val comment = obj.getString("comment")
            val date = obj.getInt("date")
            val userId = obj.getInt("userId")
            // -1 marks an absent rating; in that case rating keeps the Trip's default.
            val userRating = obj.optInt("userRating", -1)

            val result = Trip()
            result.id = commentId
            // Null when no user map was passed or the author id is not in it.
            result.region = users?.get(userId)
            result.name = comment
            // The date is given in seconds
            result.date = Date(date * 1000L)

            if (userRating != -1) {
                result.rating = userRating.toFloat()
            }

            return result
        } catch (exp: JSONException) {
            Logger.e(exp, "Error reading comment from json")
            return null
        }
    }

    fun parseSubmittedPlace(obj: JSONObject, users: Map<Int, Category>? = null): Gem {
        val result = Gem()
        result.title = obj.getString("title")
        result.x = obj.getInt("x")
        result.y = obj.getInt("y")
        result.description = obj.getString("submittedBy")
        result.address = obj.getString("description")
        result.summary = obj.getString("access")
        result.id = obj.getInt("id")
        result.difficulty = obj.getInt("difficulty")
        result.scoreAvg = obj.getDouble("scoreAvg").toFloat()
        result.scoreCount = obj.getInt("scoreCount")
        result.totalVisits = obj.getInt("sortPos")
        result.label = obj.getString("city")
        result.subtitle = obj.getString("state")
        result.visited = obj.getInt("family") == 1
        result.notes = obj.getString("familyNotes")
        result.found = obj.getInt("hidden") == 1
        result.hint = obj.getString("type")

        // A comment that parseComment rejects is logged and skipped, but an element that is not an
        // object makes getJSONObject throw JSONException, which ends the whole parse.
        obj.optJSONArray("comments")?.let {
            for (i in 0..it.length() - 1) {
                val comment: JSONObject? = it.getJSONObject(i)
                comment?.let {
                    val trip = parseComment(it, users)

                    if (trip != null) {
                        result.checkins.add(trip)
                    } else {
                        Logger.w("Error with comment: $it")
                    }
                }
            }
        }

        // optInt gives 0 for a missing userId, so the lookup then uses key 0.
        result.checkin = users?.get(obj.optInt("userId"))

        return result
    }

    fun parseSearchItem(obj: JSONObject, foundOffline: Boolean): GemSearchItem {
        return GemSearchItem(
            id = obj.getInt("ap_id"),
            title = obj.getString("title_display"),
            scoreAvg = obj.getDouble("rating").toFloat(),
            0,
            location = obj.getString("location_short"),
            x = obj.getInt("x"),
            y = obj.getInt("y"),
            foundOffline = foundOffline
        )
    }

    fun parseRegion(obj: JSONObject): Package {
        val p = Package()
        p.title = obj.getString("title")
        p.id = obj.getInt("id")
        p.x = obj.getInt("x")
        p.y = obj.getInt("y")
        p.t = obj.getInt("t")
        p.l = obj.getInt("l")
        p.b = obj.getInt("b")
        p.r = obj.getInt("r")
        p.size = obj.optInt("size")
        // Every region read from JSON is marked installable, whatever the payload says.
        p.installable = true
        p.intl = obj.getInt("intl") == 1
        p.photoUrl = obj.optString("photoUrl")
        p.buildDate = Date(obj.getInt("buildDate") * 1000L)
        p.polygonData = obj.optString("polygon")?.toByteArray()
        p.lengthOfAllTrails = obj.optInt("lengthOfAllTrails")
        p.numTrails = obj.optInt("numTrails")

        return p
    }

    fun parsePhoto(obj: JSONObject): Photo {
        val photo = Photo()
        photo.id = obj.getInt("id")
        photo.title = obj.getString("title")
        photo.x = obj.getInt("x")
        photo.y = obj.getInt("y")
        photo.description = obj.getString("attribution")
        photo.secondaryPath = obj.getString("urlMedium")
        photo.slug = obj.getString("urlSqareSmall")
        // The score average and score count are stored through setDistanceKm and setDifficulty.
        photo.setDistanceKm(obj.getDouble("scoreAvg").toFloat())
        photo.setDifficulty(obj.getInt("scoreCount"))
        photo.primaryPath = obj.getString("submittedBy")
        photo.minutes = obj.getInt("sortPos")

        return photo
    }

    fun parsePlace(obj: JSONObject): Track {
        val result = Track()
        // Unlike the other parsers, the id is read as a string.
        result.id = obj.getString("id")
        result.title = obj.getString("title")
        result.x = obj.getInt("x")
        result.y = obj.getInt("y")
        result.notes = obj.getString("type")
        result.visible = obj.getInt("supportsDrivingDirections") == 1

        return result
    }


    fun parseTrail(obj: JSONObject, users: Map<Int, Category>? = null): Ride {
        val result = Ride()
        result.id = obj.getInt("id")
        result.title = obj.getString("title")
        result.photo = obj.optString("points")?.toByteArray()
        result.x = obj.getInt("x")
        result.y = obj.getInt("y")
        // The box comes from the coordinate extremes: top is yMax, bottom yMin, left xMin, right
        // xMax.
        result.t = obj.getInt("yMax")
        result.l = obj.getInt("xMin")
        result.r = obj.getInt("xMax")
        result.b = obj.getInt("yMin")
        result.weight = obj.getDouble("zMin").toFloat()
        result.distance = obj.getDouble("zMax").toFloat()
        result.scoreAvg = obj.getDouble("scoreAvg").toFloat()
        result.scoreCount = obj.getInt("scoreCount")
        result.index = obj.getInt("sortPos")
        result.synced = obj.getInt("segment") == 1
        result.note = obj.getString("description")
        result.startedAt = obj.getString("submittedBy")
        val restrictions = obj.optString("restrictions")
        // Elvis binds tighter than >, so this reads (length ?: 0) > 0; an empty value leaves the
        // field at its default instead of storing "".
        if (restrictions?.length ?: 0 > 0) {
            result.comment = restrictions
        }
        result.summary = obj.getString("location")
        result.source = obj.getString("summary")

        result.laps = obj.getInt("length")
        result.weather = obj.getString("difficulty")
        // optDouble returns NaN for a missing key, so pace becomes Float.NaN rather than 0.
        result.pace = obj.optDouble("gradeAvg").toFloat()
        val history = obj.optString("history")
        if (history?.length ?: 0 > 0) {
            result.partner = history
        }

        result.rating = obj.getDouble("ascent").toFloat()
        result.vehicle = obj.optString("surface")
        val overview = obj.optString("overview")
        if (overview?.length ?: 0 > 0) {
            result.brand = overview
        }

        val notices = obj.optString("needToKnow")
        if (notices?.length ?: 0 > 0) {
            result.model = notices
        }

        result.favorite = obj.optInt("family") == 1
        val familyNotes = obj.optString("familyNotes")
        if (familyNotes?.length ?: 0 > 0) {
            result.endedAt = familyNotes
        }

        // Like pace, averageSpeed becomes NaN when gradeMax is absent.
        result.averageSpeed = obj.optDouble("gradeMax").toFloat()

        val characteristics = obj.optString("floraFauna")
        if (characteristics?.length ?: 0 > 0) {
            result.reportUrl = characteristics
        }

        val seasonals = obj.optString("trailRunNotes")
        if (seasonals?.length ?: 0 > 0) {
            result.endTime = seasonals
        }

        result.maxSpeed = obj.getDouble("descent").toFloat()


        // Read comments
        obj.optJSONArray("comments")?.let {
            // Same rule as for submitted places: bad comments are logged and skipped, while a
            // non-object element throws out of parseTrail.
            for (i in 0..it.length() - 1) {
                val comment: JSONObject? = it.getJSONObject(i)
                comment?.let {
                    val trip = parseComment(it, users)

                    if (trip != null) {
                        result.lapList.add(trip)
                    } else {
                        Logger.w("Error with comment: $it")
                    }
                }
            }
        }

        val trailOrRide = obj.optString("trailOrRide")
        val trailAndRide = obj.optInt("trailAndRide")
        // optString never returns null, so this branch always runs. "Featured Ride" gives
        // deleted=true and paused=false. Any other value, including a missing one (""), gives
        // the reverse. trailAndRide==1 then sets both to true.
        if (trailOrRide != null) {
            result.deleted = trailOrRide == "Featured Ride"
            result.paused = trailOrRide != "Featured Ride"

            if (trailAndRide == 1) {
                result.deleted = true
                result.paused = true
            }
        }

        // A missing isRace means false, and a missing raceDate gives rank 0.
        result.hidden = obj.optInt("isRace", 0) == 1
        result.rank = obj.optInt("raceDate", 0)

        val featuredOnlyForSport = obj.optString("dogs")
        result.sport = featuredOnlyForSport

        val allowedEbikeSetting = obj.optString("eBikes")
        result.category = allowedEbikeSetting

        val features = obj.optJSONArray("features")
        features?.let {
            for (i in 0..it.length() - 1) {
                // An element that getString rejects is logged and skipped, so one bad feature does
                // not drop the rest of the tags.
                try {
                    val feature = it.getString(i)
                    result.tags.add(feature)
                } catch (exp: JSONException) {
                    Logger.e(exp, "Error getting string feature for $it at index $i")
                }
            }
        }

        result.locked = obj.optInt("suppressOnTrailrun", 0) == 1

        // A missing userId becomes 0 and is looked up like any other id.
        val userId = obj.optInt("userId")
        result.route = users?.get(userId)
        result.notes = obj.optString("onxUrl")

        return result
    }

    /**
     * A missing trailId stores a score of 0, while a missing date throws JSONException.
     */
    fun parseTrailCondition(obj: JSONObject): TrailCondition {
        val result = TrailCondition()
        result.score = obj.optInt("trailId", 0)
        result.date = Date(obj.getInt("date") * 1000L)
        result.statusName = obj.optString("status") ?: TrailConditionStatus.Unknown.value
        result.comment = obj.optString("description", "")

        return result
    }

    /**
     * TrailDifficulty.valueOf throws IllegalArgumentException for a difficulty string that matches
     * no constant name, and nothing here catches it. The length is truncated, so 3.9 becomes 3.
     */
    fun parseSearchTrail(obj: JSONObject, foundOffline: Boolean): TrailSearchItem {
        return TrailSearchItem(
            id = obj.getInt("ap_id"),
            difficulty = TrailDifficulty.valueOf(obj.getString("difficulty")),
            title = obj.getString("title_display"),
            length = obj.getDouble("length").toInt(),
            scoreAvg = obj.getDouble("rating").toFloat(),
            scoreCount = 0,
            location = obj.optString("location_short", ""),
            t = obj.getInt("t"),
            b = obj.getInt("b"),
            r = obj.getInt("r"),
            l = obj.getInt("l"),
            foundOffline = foundOffline
        )
    }
}
