/*
 * Turns package JSON objects into newly built Spot, Gem, Photo, Track and Ride instances and never
 * touches a Realm; callers store the results. Each plural function walks one named JSON array and
 * passes every element to the matching single-object parser. parseGem in turn calls parsePhotos to
 * attach nested photos. Keys read with getX are required and throw JSONException when absent or of
 * the wrong type. Keys read with optX fall back to defaults such as 0, an empty string or NaN, so
 * those fields stay optional.
 */
package net.daldetra.apcore.sync.packagesync

import app.model.Gem
import app.model.Photo
import app.model.Ride
import app.model.Spot
import app.model.Track
import net.daldetra.apcore.models.FeaturedPhotoAlignment
import app.model.computeScore
import org.json.JSONArray
import org.json.JSONObject

/** Parsers for package JSON data. */
class PackageParsers {
    /**
     * Parses the JSON format into Realm model objects.
     */
    companion object JsonParser {
        /**
         * getJSONArray makes the "areas" key required. A missing key throws instead of giving an
         * empty list, unlike parseSymbols.
         */
        fun parseAreas(obj: JSONObject): List<Spot> {
            val forecastList = mutableListOf<Spot>()
            val areas = obj.getJSONArray("areas")
            for (i in 0 until areas.length())
                forecastList.add(parseArea(areas.getJSONObject(i)))
            return forecastList
        }

        /**
         * The same required-array rule as parseAreas, here for "gems".
         */
        fun parseGems(obj: JSONObject): List<Gem> {
            val rowList = mutableListOf<Gem>()
            val gems = obj.getJSONArray("gems")
            for (i in 0 until gems.length())
                rowList.add(parseGem(gems.getJSONObject(i)))
            return rowList
        }

        /**
         * Entries from "photos" come first, then those from "topPhotos". Either array may be
         * absent, and an id present in both yields two separate objects.
         */
        fun parsePhotos(obj: JSONObject): List<Photo> {
            val rowList = mutableListOf<Photo>()
            val photoNodes = listOf("photos", "topPhotos")
            for (photoNode in photoNodes) {
                val photos = obj.optJSONArray(photoNode) ?: continue
                for (i in 0 until photos.length())
                    rowList.add(parsePhoto(photos.getJSONObject(i)))
            }
            return rowList
        }

        /**
         * A missing "symbols" array returns the empty list.
         */
        fun parseSymbols(obj: JSONObject): List<Track> {
            val rowList = mutableListOf<Track>()
            val symbols = obj.optJSONArray("symbols") ?: return rowList
            for (i in 0 until symbols.length())
                rowList.add(parseSymbol(symbols.getJSONObject(i)))
            return rowList
        }

        /**
         * title, id, x and y are required. The bounds t, l, b and r, visitors and featuredImg
         * default to 0 when absent.
         */
        fun parseArea(obj: JSONObject): Spot {
            val area = Spot()
            area.title = obj.getString("title")
            area.id = obj.getInt("id")
            area.state = obj.optString("state")
            area.x = obj.getInt("x")
            area.y = obj.getInt("y")
            area.t = obj.optInt("t")
            area.l = obj.optInt("l")
            area.b = obj.optInt("b")
            area.r = obj.optInt("r")
            area.visitors = obj.optInt("visitors")
            area.featuredImgId = obj.optInt("featuredImg")
            // isNull is true both for an absent key and for JSON null, so either case leaves the
            // sponsor field null instead of a string.
            area.sponsorImg = if (obj.isNull("sponsorImg")) null else obj.optString("sponsorImg")
            area.sponsorName = if (obj.isNull("sponsorName")) null else obj.optString("sponsorName")
            area.sponsorUrl = if (obj.isNull("sponsorUrl")) null else obj.optString("sponsorUrl")
            // Only the value 1 marks the area complete. 0, any other number or an absent key gives
            // false.
            area.complete = obj.optInt("complete", 0) == 1
            area.phone = obj.optString("phone")

            // Nested JSON is stored as raw bytes
            val climate = obj.optJSONObject("climate")
            // Stored as the UTF-8 bytes of the JSON text. An absent object leaves the field null.
            area.climateData = climate?.toString()?.toByteArray()
            val textSections = obj.optJSONArray("textSections")
            area.textSectionData = textSections?.toString()?.toByteArray()
            area.detailsUrl = obj.optString("detailsUrl")

            area.parentId = obj.optInt("parentId")

            var alignment: FeaturedPhotoAlignment? = null
            try {
                // valueOf needs the exact constant name. An absent key gives an empty string,
                // which throws and is caught, so rawFeaturedPhotoAlignment keeps its current
                // value.
                alignment = FeaturedPhotoAlignment.valueOf(obj.optString("featuredImgAlign"))
            } catch (ignore: IllegalArgumentException) {
            }

            if (alignment != null)
                area.rawFeaturedPhotoAlignment = alignment.value

            return area
        }

        /**
         * Every scalar key here is required through getX, so one missing field makes the whole gem
         * fail. Only the nested photo arrays are optional.
         */
        fun parseGem(obj: JSONObject): Gem {
            val place = Gem()
            place.title = obj.getString("title")
            place.x = obj.getInt("x")
            place.y = obj.getInt("y")
            place.description = obj.getString("submittedBy")
            place.address = obj.getString("description")
            place.summary = obj.getString("access")
            place.id = obj.getInt("id")
            place.difficulty = obj.getInt("difficulty")
            place.scoreAvg = obj.getDouble("scoreAvg").toFloat()
            place.scoreCount = obj.getInt("scoreCount")
            // Called only after scoreAvg and scoreCount have been assigned above.
            place.totalVisits = place.computeScore()
            place.label = obj.getString("city")
            place.subtitle = obj.getString("state")
            // family and hidden are integer flags where only 1 means true.
            place.visited = obj.getInt("family") == 1
            place.notes = obj.getString("familyNotes")
            place.found = obj.getInt("hidden") == 1
            place.hint = obj.getString("type")

            // Nested photos from "photos" and then "topPhotos" are appended to reviews in that
            // order.
            for (photo in parsePhotos(obj))
                place.reviews.add(photo)

            return place
        }

        /**
         * All keys are required. scoreAvg is narrowed from Double to Float before it goes to
         * setDistanceKm.
         */
        fun parsePhoto(obj: JSONObject): Photo {
            val photo = Photo()
            photo.id = obj.getInt("id")
            photo.title = obj.getString("title")
            photo.x = obj.getInt("x")
            photo.y = obj.getInt("y")
            photo.description = obj.getString("attribution")
            photo.secondaryPath = obj.getString("uriMedium")
            photo.slug = obj.getString("uriSqareSmall")
            photo.setDistanceKm(obj.getDouble("scoreAvg").toFloat())
            photo.setDifficulty(obj.getInt("scoreCount"))
            photo.primaryPath = obj.getString("submittedBy")
            photo.minutes = photo.computeScore()
            return photo
        }

        fun parseSymbol(obj: JSONObject): Track {
            val symbol = Track()
            symbol.title = obj.getString("title")
            symbol.x = obj.getInt("x")
            symbol.y = obj.getInt("y")
            symbol.notes = obj.getString("type")
            // Only 1 sets visible, any other number clears it, and a missing key throws.
            symbol.visible = obj.getInt("supportsDrivingDirections") == 1
            return symbol
        }

        fun parseTrail(obj: JSONObject): Ride {
            val trail = Ride()

            trail.id = obj.getInt("id")
            trail.title = obj.getString("title")

            // points is an array of coordinate arrays. The first entry gives x at index 0 and y at
            // index 1, so an empty array throws.
            val points: JSONArray = obj.getJSONArray("points")
            val first = points.getJSONArray(0)
            trail.x = first.getInt(0)
            trail.y = first.getInt(1)
            // The bounds come from their own min/max keys, not from the points: yMax goes to t and
            // yMin goes to b.
            trail.t = obj.getInt("yMax")
            trail.l = obj.getInt("xMin")
            trail.r = obj.getInt("xMax")
            trail.b = obj.getInt("yMin")
            trail.weight = obj.getDouble("zMin").toFloat()
            trail.distance = obj.getDouble("zMax").toFloat()
            trail.scoreAvg = obj.getDouble("scoreAvg").toFloat()
            trail.scoreCount = obj.getInt("scoreCount")
            trail.index = trail.computeScore()
            // The full points array, for example [[10,20],[11,21]], is written as JSON text and
            // stored as its bytes.
            trail.photo = points.toString().toByteArray()

            trail.synced = obj.getInt("segment") == 1
            trail.note = obj.getString("description")
            trail.startedAt = obj.getString("submittedBy")
            // optString returns an empty string for an absent key. This check and the similar ones
            // below assign only non-empty text and otherwise keep the field's default.
            val restrictions = obj.optString("restrictions")
            if (restrictions != null && !restrictions.isEmpty())
                trail.comment = restrictions
            trail.summary = obj.getString("location")
            trail.source = obj.getString("summary")
            trail.laps = obj.getInt("length")
            trail.weather = obj.getString("difficulty")
            // optDouble gives NaN for a missing or non-numeric value, so pace, and averageSpeed
            // below, can hold NaN.
            trail.pace = obj.optDouble("gradeAvg").toFloat()
            val history = obj.optString("history")
            if (history != null && !history.isEmpty())
                trail.partner = history
            trail.rating = obj.getDouble("ascent").toFloat()
            trail.vehicle = obj.optString("surface")

            val overview = obj.optString("overview")
            if (overview != null && !overview.isEmpty())
                trail.brand = overview
            val needToKnow = obj.optString("needToKnow")
            if (needToKnow != null && !needToKnow.isEmpty())
                trail.model = needToKnow
            trail.favorite = obj.optInt("family") == 1
            val familyNotes = obj.optString("familyNotes")
            if (familyNotes != null && !familyNotes.isEmpty())
                trail.endedAt = familyNotes
            trail.averageSpeed = obj.optDouble("gradeMax").toFloat()
            val floraFauna = obj.optString("floraFauna")
            if (floraFauna != null && !floraFauna.isEmpty())
                trail.reportUrl = floraFauna
            val trailRunNotes = obj.optString("trailRunNotes")
            if (trailRunNotes != null && !trailRunNotes.isEmpty())
                trail.endTime = trailRunNotes
            trail.maxSpeed = obj.getDouble("descent").toFloat()
            val type = obj.optString("trailOrRide")
            // An absent trailAndRide reads as 0, which gives false.
            val trailAndRide = obj.optInt("trailAndRide") == 1
            // "Featured Ride" sets deleted and clears paused. Any other value, including
            // the empty string from an absent key, does the reverse. A trailAndRide of 1 then sets
            // both to true.
            if (type != null) {
                trail.deleted = type == "Featured Ride"
                trail.paused = type != "Featured Ride"
                if (trailAndRide) {
                    trail.deleted = true
                    trail.paused = true
                }
            }
            return trail
        }
    }
}
