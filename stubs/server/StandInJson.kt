// Stand-in for the app's server: turns its data into the JSON objects the app parses (package
// list items, package lines, trails, gems, photos, users, condition reports, search items).
package server

import org.json.JSONArray
import org.json.JSONObject

/**
 * Builds org.json objects from the records in StandInData, one builder per record kind, with
 * coordinates passed through e6 and distances between consecutive waypoints taken from
 * distanceMetres. The score pair is supplied by the caller, and user names are looked up in
 * data.users by id, falling back to an empty string. Trail, area and package builders also derive
 * totals such as length, ascent, descent, bounding boxes and trail counts from the waypoints and
 * from data.trails. URLs call the baseUrl lambda each time they are built, so they follow the
 * current base. The trail, package and trail-point builders expect non-empty waypoint and trail
 * lists, because they read first(), min() or max() from them.
 */
class StandInJson(private val data: StandInData, private val baseUrl: () -> String) {

    private fun url(path: String) = baseUrl() + path

    fun trailPoints(trail: Trail): JSONArray {
        val points = JSONArray()
        var previous: Triple<Double, Double, Double>? = null
        for (p in trail.waypoints) {
            val step = previous?.let { distanceMetres(it.first, it.second, p.first, p.second) } ?: 0.0
            points.put(JSONArray().put(e6(p.first)).put(e6(p.second)).put(step).put(p.third))
            previous = p
        }
        return points
    }

    fun trailLength(trail: Trail): Double =
        trail.waypoints.zipWithNext { a, b -> distanceMetres(a.first, a.second, b.first, b.second) }.sum()

    private fun comments(comments: List<Comment>) = JSONArray().apply {
        for (c in comments) {
            put(JSONObject().put("id", c.id).put("comment", c.comment).put("date", c.date)
                .put("userId", c.userId).put("userRating", c.userRating))
        }
    }

    /** A trail as the package Trail line and getTrails carry it; score is the current average and count. */
    fun trail(trail: Trail, score: Pair<Double, Int>): JSONObject {
        val lons = trail.waypoints.map { it.first }
        val lats = trail.waypoints.map { it.second }
        val elevations = trail.waypoints.map { it.third }
        var ascent = 0.0
        var descent = 0.0
        trail.waypoints.zipWithNext { a, b ->
            if (b.third > a.third) ascent += b.third - a.third else descent += a.third - b.third
        }
        val length = trailLength(trail)
        val grade = if (length > 0) (ascent + descent) / length * 100 else 0.0
        val first = trail.waypoints.first()
        return JSONObject()
            .put("id", trail.id)
            .put("title", trail.title)
            .put("points", trailPoints(trail).toString())
            .put("x", e6(first.first)).put("y", e6(first.second))
            .put("xMin", e6(lons.min())).put("xMax", e6(lons.max()))
            .put("yMin", e6(lats.min())).put("yMax", e6(lats.max()))
            .put("zMin", elevations.min()).put("zMax", elevations.max())
            .put("scoreAvg", score.first).put("scoreCount", score.second)
            .put("sortPos", trail.id)
            .put("segment", trail.segment)
            .put("description", trail.description)
            .put("submittedBy", data.users.firstOrNull { it.id == trail.userId }?.name ?: "")
            .put("location", trail.location)
            .put("summary", trail.summary)
            .put("length", length.toInt())
            .put("difficulty", trail.difficulty)
            .put("gradeAvg", grade)
            .put("gradeMax", grade * 1.5)
            .put("ascent", ascent)
            .put("descent", descent)
            .put("surface", "dirt")
            .put("family", 0)
            .put("trailOrRide", "Trail")
            .put("features", JSONArray(trail.features))
            .put("comments", comments(trail.comments))
            .put("userId", trail.userId)
            .put("photos", JSONArray(trail.photoIds))
    }

    fun gem(gem: Gem, score: Pair<Double, Int>): JSONObject = JSONObject()
        .put("id", gem.id)
        .put("title", gem.title)
        .put("x", e6(gem.lon)).put("y", e6(gem.lat))
        .put("scoreAvg", score.first).put("scoreCount", score.second)
        .put("description", gem.description)
        .put("access", gem.access)
        .put("city", gem.city).put("state", gem.state)
        .put("family", 0).put("familyNotes", "")
        .put("hidden", 0)
        .put("type", gem.type)
        .put("submittedBy", data.users.firstOrNull { it.id == gem.userId }?.name ?: "")
        .put("difficulty", gem.difficulty)
        .put("sortPos", gem.id)
        .put("userId", gem.userId)
        .put("comments", comments(gem.comments))
        .put("photoIds", JSONArray(gem.photoIds))

    fun photo(photo: Photo, score: Pair<Double, Int>): JSONObject = JSONObject()
        .put("id", photo.id)
        .put("title", photo.title)
        .put("x", e6(photo.lon)).put("y", e6(photo.lat))
        .put("attribution", photo.attribution)
        .put("urlMedium", url("/photos/${photo.id}/medium.png"))
        .put("urlSqareSmall", url("/photos/${photo.id}/small.png"))
        .put("scoreAvg", score.first).put("scoreCount", score.second)
        .put("submittedBy", photo.attribution)
        .put("sortPos", photo.id)
        .put("userId", photo.userId)

    fun user(user: PackageUser): JSONObject =
        JSONObject().put("id", user.id).put("name", user.name).put("avatar", url(user.avatar))

    fun symbol(symbol: Symbol): JSONObject = JSONObject()
        .put("id", symbol.id).put("title", symbol.title)
        .put("x", e6(symbol.lon)).put("y", e6(symbol.lat))
        .put("type", symbol.type)
        .put("supportsDrivingDirections", if (symbol.drivingDirections) 1 else 0)

    fun area(area: Area): JSONObject {
        val trails = data.trails.filter { it.areaId == area.id || data.area(it.areaId).parentId == area.id }
        return JSONObject()
            .put("id", area.id).put("title", area.title).put("state", area.state)
            .put("x", e6(area.lon)).put("y", e6(area.lat))
            .put("t", e6(area.north)).put("l", e6(area.west)).put("b", e6(area.south)).put("r", e6(area.east))
            .put("phone", area.phone)
            .put("climate", area.climate)
            .put("complete", 1)
            .put("parentId", area.parentId)
            .put("numTrails", trails.size)
            .put("topPhotos", JSONArray(trails.flatMap { it.photoIds }))
    }

    fun condition(report: ConditionReport): JSONObject = JSONObject()
        .put("trailId", report.trailId).put("date", report.date)
        .put("status", report.status).put("description", report.description)

    /** The package list item; size is the length of its package file. */
    fun packageItem(pkg: AreaPackage, size: Int): JSONObject {
        val areas = pkg.areaIds.map { data.area(it) }
        val trails = data.trails.filter { it.areaId in pkg.areaIds }
        val west = areas.minOf { it.west }
        val east = areas.maxOf { it.east }
        val south = areas.minOf { it.south }
        val north = areas.maxOf { it.north }
        val polygon = JSONArray(listOf(
            JSONArray().put(e6(west)).put(e6(south)), JSONArray().put(e6(east)).put(e6(south)),
            JSONArray().put(e6(east)).put(e6(north)), JSONArray().put(e6(west)).put(e6(north))
        ))
        return JSONObject()
            .put("id", pkg.id).put("title", pkg.title)
            .put("buildDate", pkg.buildDate)
            .put("size", size)
            .put("intl", if (pkg.intl) 1 else 0)
            .put("x", e6((west + east) / 2)).put("y", e6((south + north) / 2))
            .put("t", e6(north)).put("l", e6(west)).put("b", e6(south)).put("r", e6(east))
            .put("numTrails", trails.size)
            .put("lengthOfAllTrails", trails.sumOf { trailLength(it) }.toInt())
            .put("polygon", polygon.toString())
            .put("photoUrl", url("/photos/${trails.first().photoIds.first()}/medium.png"))
    }
}
