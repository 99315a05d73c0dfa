/*
 * Static helpers that build unsaved model objects from JSON: areas become Photo, gems become Gem,
 * photos become SportActivityRecord, symbols become SymbolEntry and trails become Activity2. The
 * list methods walk a named array and pass each element to the parser for a single object, and
 * parseGem calls parsePhotos to attach its photos. Keys read with get* are required and throw
 * JSONException when absent. Keys read with opt* fall back to org.json defaults: 0 for ints, an
 * empty string, NaN for doubles or null for objects and arrays. Nothing here touches a realm.
 */
package net.daldetra.apcore.sync.packagesync

import app.model.Activity2
import app.model.Gem
import app.model.Photo
import app.model.SportActivityRecord
import app.model.SymbolEntry
import app.model.computeScore
import net.daldetra.apcore.models.FeaturedPhotoAlignment
import org.json.JSONArray
import org.json.JSONObject

class PackageParser {
	companion object {
		fun parseAreas(obj: JSONObject): MutableList<Photo> {
			val list = mutableListOf<Photo>()
			val areas = obj.getJSONArray("areas")
			// An empty array gives the range 0..-1, so the loop does not run and the list stays
			// empty. A missing "areas" key throws, as it does for "gems".
			for (i in 0..areas.length()-1) {
				list.add(parseArea(areas.getJSONObject(i)))
			}

			return list
		}

		fun parseGems(obj: JSONObject): MutableList<Gem> {
			val list = mutableListOf<Gem>()
			val gems = obj.getJSONArray("gems")
			for (i in 0..gems.length()-1) {
				list.add(parseGem(gems.getJSONObject(i)))
			}

			return list
		}

		fun parsePhotos(obj: JSONObject): MutableList<SportActivityRecord> {
			val list = mutableListOf<SportActivityRecord>()

			// Entries from "photos" come first, then those from "topPhotos". A missing array is
			// skipped, and an id present in both arrays gives two records.
			for (arrName in listOf("photos", "topPhotos")) {
				val photos = obj.optJSONArray(arrName) ?: continue
				for (i in 0..photos.length()-1) {
					list.add(parsePhoto(photos.getJSONObject(i)))
				}
			}

			return list
		}

		fun parseSymbols(obj: JSONObject): MutableList<SymbolEntry> {
			val list = mutableListOf<SymbolEntry>()

			// Unlike areas and gems, a missing "symbols" array yields an empty list.
			val symbols = obj.optJSONArray("symbols")
			if (symbols != null) {
				for (i in 0..symbols.length() - 1) {
					list.add(parseSymbol(symbols.getJSONObject(i)))
				}
			}

			return list
		}

		/**
		 * Only title, id, x and y are required; every other key is optional and defaults when
		 * absent.
		 */
		fun parseArea(obj: JSONObject): Photo {
			val area = Photo()
			area.setTitle(obj.getString("title"))
			area.setMaxZoomLevel(obj.getInt("id"))
			area.setTitleText(obj.optString("state"))
			area.setMinZoom(obj.getInt("x"))
			area.setPivotY(obj.getInt("y"))
			area.setMaxZoomValue(obj.optInt("t"))
			area.setOffsetYValue(obj.optInt("l"))
			area.setRating(obj.optInt("b"))
			area.setPivotXValue(obj.optInt("r"))
			area.setScaleValue(obj.optInt("visitors"))
			area.setQuality(obj.optInt("featuredImg"))
			// Checking isNull first keeps a missing or JSON-null sponsor value as a Kotlin null
			// instead of a string; the next two lines do the same.
			area.setCaptionText(if (obj.isNull("sponsorImg")) null else obj.optString("sponsorImg"))
			area.setLinkText(if (obj.isNull("sponsorName")) null else obj.optString("sponsorName"))
			area.setTagList(if (obj.isNull("sponsorUrl")) null else obj.optString("sponsorUrl"))
			// Only the exact value 1 counts as complete; a missing key reads as 0, so the area is
			// not visible.
			area.visible = obj.optInt("complete", 0) == 1
			area.descriptionText = obj.optString("phone")
			// The climate object and the textSections array are stored as the UTF-8 bytes of their
			// JSON text, or null when absent.
			area.thumbnail = obj.optJSONObject("climate")?.toString()?.toByteArray()
			area.previewBytes = obj.optJSONArray("textSections")?.toString()?.toByteArray()
			area.url = obj.optString("detailsUrl")
			area.sortIndex = obj.optInt("parentId")
			// valueOf throws on an empty or unknown name. The catch turns that into null, so
			// imageAlignment keeps its default.
			val alignment = try {
				FeaturedPhotoAlignment.valueOf(obj.optString("featuredImgAlign"))
			} catch (ex: IllegalArgumentException) { null }
			if (alignment != null) {
				area.imageAlignment = alignment.value
			}

			return area
		}

		fun parseGem(obj: JSONObject): Gem {
			val gem = Gem()
			gem.setTitle(obj.getString("title"))
			gem.setViewCount(obj.getInt("x"))
			gem.setReviewCount(obj.getInt("y"))
			gem.summary = obj.getString("submittedBy")
			gem.address = obj.getString("description")
			gem.website = obj.getString("access")
			gem.storedId = obj.getInt("id")
			gem.difficultyLevel = obj.getInt("difficulty")
			gem.rating = obj.getDouble("scoreAvg").toFloat()
			gem.photoCount = obj.getInt("scoreCount")
			// computeScore runs after scoreAvg and scoreCount are assigned, so it sees those
			// values.
			gem.sortOrder = gem.computeScore()
			gem.phoneNumber = obj.getString("city")
			gem.openHours = obj.getString("state")
			gem.published = obj.getInt("family") == 1
			gem.tips = obj.getString("familyNotes")
			gem.favorite = obj.getInt("hidden") == 1
			gem.notes = obj.getString("type")

			// Photos
			parsePhotos(obj).forEach {
				gem.reviews.add(it)
			}

			return gem
		}

		fun parsePhoto(obj: JSONObject): SportActivityRecord {
			val photo = SportActivityRecord()
			photo.id = obj.getInt("id")
			photo.title = obj.getString("title")
			photo.x = obj.getInt("x")
			photo.y = obj.getInt("y")
			photo.attribution = obj.getString("attribution")
			photo.uriMedium = obj.getString("uriMedium")
			photo.uriSquareSmall = obj.getString("uriSqareSmall")
			photo.scoreAvg = obj.getDouble("scoreAvg").toFloat()
			photo.scoreCount = obj.getInt("scoreCount")
			photo.submittedBy = obj.getString("submittedBy")
			photo.sortOrder = photo.computeScore()
			return photo
		}

		fun parseSymbol(obj: JSONObject): SymbolEntry {
			val symbol = SymbolEntry()
			symbol.title = obj.getString("title")
			symbol.width = obj.getInt("x")
			symbol.height = obj.getInt("y")
			symbol.symbolType = obj.getString("type")
			symbol.flag = obj.getInt("supportsDrivingDirections") == 1
			return symbol
		}

		fun parseTrail(obj: JSONObject): Activity2 {
			val trail = Activity2()
			trail.setLapCountValue(obj.getInt("id"))
			trail.setNameValue(obj.getString("title"))

			// points is an array of pairs. The first pair fills the two heart-rate fields, so
			// [[12,34],…] gives 12 and 34. An empty points array throws.
			val points: JSONArray = obj.getJSONArray("points")
			val topPoint = points.getJSONArray(0)
			trail.setHeartRateValue(topPoint.getInt(0))
			trail.setMaxHeartRateValue(topPoint.getInt(1))

			trail.setCadenceValue(obj.getInt("yMax"))
			trail.setPowerValue(obj.getInt("xMin"))
			trail.setStepsValue(obj.getInt("xMax"))
			trail.setAltitudeValue(obj.getInt("yMin"))
			trail.setDistanceValue(obj.getDouble("zMin").toFloat())
			trail.setAscentValue(obj.getDouble("zMax").toFloat())
			trail.setTotalDistanceValue(obj.getDouble("scoreAvg").toFloat())
			trail.setDurationValue(obj.getInt("scoreCount"))
			trail.setLapsValue(trail.computeScore())
			trail.setThumbnailValue(points.toString().toByteArray())
			trail.setHiddenValue(obj.getInt("segment") == 1)
			trail.setUploadIdValue(obj.getString("description"))
			trail.setGearNameValue(obj.getString("submittedBy"))

			// Optional text fields are set only when they are non-empty, so a missing key leaves
			// the model's default in place.
			val pointsStr = obj.optString("restrictions")
			if (pointsStr != null && pointsStr.length > 0) {
				trail.setPolylineValue(pointsStr)
			}

			trail.setExternalIdValue(obj.getString("location"))
			trail.setStravaIdValue(obj.getString("summary"))
			trail.setTemperatureValue(obj.getInt("length"))
			trail.setSummaryValue(obj.getString("difficulty"))
			// A missing gradeAvg gives NaN, which becomes a NaN float; gradeMax below behaves the
			// same way.
			trail.setPaceValue(obj.optDouble("gradeAvg").toFloat())

			var optVal = obj.optString("history")
			if (optVal != null && optVal.length > 0) {
				trail.subtitleValue = optVal
			}

			trail.setSpeedValue(obj.getDouble("ascent").toFloat())
			trail.categoryValue = obj.optString("surface")

			optVal = obj.optString("overview")
			if (optVal != null && optVal.length > 0) {
				trail.sportTypeValue = optVal
			}

			optVal = obj.optString("needToKnow")
			if (optVal != null && optVal.length > 0) {
				trail.commentValue = optVal
			}

			trail.publicValue = obj.optInt("family") == 1

			optVal = obj.optString("familyNotes")
			if (optVal != null && optVal.length > 0) {
				trail.routeNameValue = optVal
			}

			trail.caloriesValue = obj.optDouble("gradeMax").toFloat()

			optVal = obj.optString("floraFauna")
			if (optVal != null && optVal.length > 0) {
				trail.equipmentValue = optVal
			}

			optVal = obj.optString("trailRunNotes")
			if (optVal != null && optVal.length > 0) {
				trail.weatherValue = optVal
			}

			trail.averageSpeedValue = obj.getDouble("descent").toFloat()

			// "Featured Ride" sets archived and not paused, and any other value, including a
			// missing one, sets paused and not archived. A trailAndRide of 1 sets both flags.
			val type = obj.optString("trailOrRide")
			val featured = obj.optInt("trailAndRide")
			if (type != null) {
				trail.archivedValue = type == "Featured Ride"
				trail.pausedValue = type != "Featured Ride"

				if (featured == 1) {
					trail.archivedValue = true
					trail.pausedValue = true
				}
			}

			return trail
		}
	}
}
