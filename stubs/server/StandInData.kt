// Stand-in for the app's server: the data of its own small area (one package with an area, a
// child area, symbols, users, photos, trails with their points, gems, condition reports, search
// synonyms), the accounts that sign in, and the partner sign-in's identities.
package server

import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

/** Coordinates are stored as the app reads them: x = longitude * 1e6, y = latitude * 1e6. */
fun e6(degrees: Double): Int = (degrees * 1_000_000).roundToInt()

/** Metres between two points given in degrees. */
fun distanceMetres(lon1: Double, lat1: Double, lon2: Double, lat2: Double): Double {
    val r = 6_371_000.0
    val p1 = lat1 * PI / 180
    val p2 = lat2 * PI / 180
    val dp = (lat2 - lat1) * PI / 180
    val dl = (lon2 - lon1) * PI / 180
    val a = sin(dp / 2) * sin(dp / 2) + cos(p1) * cos(p2) * sin(dl / 2) * sin(dl / 2)
    return 2 * r * atan2(sqrt(a), sqrt(1 - a))
}

class Area(
    val id: Int, val title: String, val state: String, val parentId: Int,
    val west: Double, val south: Double, val east: Double, val north: Double,
    val phone: String, val climate: String
) {
    val lon get() = (west + east) / 2
    val lat get() = (south + north) / 2
}

class Symbol(val id: String, val title: String, val lon: Double, val lat: Double, val type: String, val drivingDirections: Boolean)

class PackageUser(val id: Int, val name: String, val avatar: String)

class Photo(val id: Int, val title: String, val lon: Double, val lat: Double, val attribution: String, val userId: Int, val scoreAvg: Double, val scoreCount: Int)

class Comment(val id: Int, val comment: String, val date: Long, val userId: Int, val userRating: Int)

/** A trail drawn through waypoints of (longitude, latitude, elevation in metres). */
class Trail(
    val id: Int, val title: String, val areaId: Int, val difficulty: String, val summary: String,
    val description: String, val location: String, val userId: Int, val scoreAvg: Double,
    val scoreCount: Int, val features: List<String>, val photoIds: List<Int>,
    val comments: List<Comment>, val waypoints: List<Triple<Double, Double, Double>>,
    /** 1 for a connector between trails; a test's own call may make one. */
    var segment: Int = 0
)

class Gem(
    val id: Int, val title: String, val lon: Double, val lat: Double, val type: String,
    val description: String, val access: String, val city: String, val state: String,
    val difficulty: Int, val userId: Int, val scoreAvg: Double, val scoreCount: Int,
    val photoIds: List<Int>, val comments: List<Comment>
)

/** A condition report on a trail; status is a TrailConditionStatus name. */
class ConditionReport(val trailId: Int, val date: Long, val status: String, val description: String)

/**
 * An account of the server. loginType is "password", "onx" (made by the partner sign-in) or
 * "facebook"; a Facebook account holds its Facebook id and the access token Facebook gave for it.
 */
class Account(
    val id: Long, var email: String, val password: String?, var firstName: String, var lastName: String,
    val avatar: String?, val isAdministrator: Boolean, val memberSince: Long, val points: Int,
    val termsAccepted: Boolean, var onxId: String?, val isWebAccount: Boolean, val loginType: String,
    var fbId: String? = null, var fbToken: String? = null
)

/** An identity of the partner OAuth provider. */
class Identity(val subject: String, val email: String, val password: String, val name: String)

/** buildDate (seconds) is a var: a test's own call may publish a newer build of the package. */
class AreaPackage(val id: Int, val title: String, val areaIds: List<Int>, var buildDate: Long, val intl: Boolean)

class StandInData {
    val packages = listOf(AreaPackage(7001, "Cedar Hollow", listOf(3001, 3002), 1_700_000_000L, false))

    val areas = listOf(
        Area(3001, "Cedar Hollow", "CO", 0, -105.330, 39.980, -105.250, 40.040, "555-0100",
            "Dry summers, snow from November to April."),
        Area(3002, "Lantern Basin", "CO", 3001, -105.300, 40.000, -105.270, 40.025, "",
            "Cooler than the valley floor.")
    )

    val symbols = listOf(
        Symbol("s401", "Cedar Hollow Trailhead", -105.2950, 39.9950, "info", true),
        Symbol("s402", "Basin Overlook Parking", -105.2810, 40.0180, "parking", true),
        Symbol("s403", "Spring Camp", -105.3100, 40.0300, "camping", false)
    )

    val users = listOf(
        PackageUser(501, "Rowan Pike", "/avatars/501.png"),
        PackageUser(502, "Mara Linden", "/avatars/502.png")
    )

    val photos = listOf(
        Photo(601, "Morning on the ridge", -105.2900, 40.0050, "Rowan Pike", 501, 4.5, 6),
        Photo(602, "Lantern Basin in fall", -105.2850, 40.0120, "Mara Linden", 502, 4.0, 3),
        Photo(603, "The old cedar", -105.3050, 40.0250, "Rowan Pike", 501, 3.5, 2)
    )

    val trails = listOf(
        Trail(1001, "Cedar Ridge Loop", 3001, "blue", "A loop along the ridge above the hollow.",
            "Climbs through cedars to an open ridge, then drops back to the trailhead.",
            "Cedar Hollow, CO", 501, 4.2, 12, listOf("views", "wildflowers"), listOf(601, 603),
            listOf(Comment(801, "Great views from the top.", 1_690_000_000L, 502, 5)),
            listOf(
                Triple(-105.2950, 39.9950, 1810.0), Triple(-105.2925, 39.9990, 1842.0),
                Triple(-105.2900, 40.0050, 1901.0), Triple(-105.2960, 40.0080, 1935.0),
                Triple(-105.3010, 40.0040, 1880.0), Triple(-105.2950, 39.9950, 1810.0)
            )),
        Trail(1002, "Lantern Basin Trail", 3002, "green", "An easy walk into the basin.",
            "Follows the creek into Lantern Basin on a wide, gentle path.",
            "Lantern Basin, CO", 502, 3.8, 5, listOf("creek", "dogs"), listOf(602),
            emptyList(),
            listOf(
                Triple(-105.2810, 40.0180, 1760.0), Triple(-105.2830, 40.0150, 1772.0),
                Triple(-105.2850, 40.0120, 1790.0), Triple(-105.2880, 40.0090, 1801.0)
            )),
        Trail(1003, "Spring Camp Climb", 3001, "black", "A steep climb to Spring Camp.",
            "Switchbacks up the north face to the spring and the old cedar.",
            "Cedar Hollow, CO", 501, 4.7, 3, listOf("steep", "camping"), listOf(603),
            listOf(Comment(802, "Bring water, the spring runs dry in August.", 1_695_000_000L, 501, 4)),
            listOf(
                Triple(-105.3010, 40.0040, 1880.0), Triple(-105.3040, 40.0120, 1990.0),
                Triple(-105.3070, 40.0200, 2105.0), Triple(-105.3050, 40.0250, 2160.0),
                Triple(-105.3100, 40.0300, 2198.0)
            )),
        Trail(1004, "Basin Rim Path", 3002, "blue", "Along the rim above the basin.",
            "Leaves the overlook parking and follows the rim to the north.",
            "Lantern Basin, CO", 501, 4.0, 2, listOf("views"), listOf(602),
            emptyList(),
            listOf(
                Triple(-105.2800, 40.0195, 1765.0), Triple(-105.2790, 40.0215, 1790.0),
                Triple(-105.2770, 40.0235, 1812.0)
            ))
    )

    val gems = listOf(
        Gem(2001, "Hollow Falls", -105.2980, 40.0010, "waterfall", "A small fall below the ridge.",
            "Short spur from the Cedar Ridge Loop.", "Cedar Hollow", "CO", 1, 502, 4.6, 8, listOf(601, 603),
            listOf(Comment(803, "Best in early June.", 1_691_000_000L, 501, 5))),
        Gem(2002, "Basin Overlook", -105.2815, 40.0178, "viewpoint", "Looks over the whole basin.",
            "Next to the Basin Overlook parking.", "Lantern Basin", "CO", 0, 501, 4.1, 4, listOf(602),
            emptyList())
    )

    val conditions = mutableListOf(
        ConditionReport(1001, 1_699_000_000L, "Green", "Dry and clear."),
        ConditionReport(1003, 1_699_500_000L, "Yellow", "Snow near Spring Camp.")
    )

    val accounts = mutableListOf(
        Account(9001, "hiker@example.org", "trailpass", "Robin", "Hale", null, false, 1_600_000_000L, 120,
            true, null, false, "password"),
        Account(9002, "partner@example.org", null, "Sky", "Morrow", null, false, 1_650_000_000L, 40,
            true, "onx-7002", false, "onx"),
        Account(9003, "ridge@example.org", null, "Jo", "Birch", null, false, 1_680_000_000L, 15,
            true, null, false, "facebook", "fb-5003", "fb-token-5003")
    )

    /** The partner sign-in's own identities; the first shares its email with a password account. */
    val identities = listOf(
        Identity("onx-7001", "hiker@example.org", "partnerpass", "Robin Hale"),
        Identity("onx-7002", "partner@example.org", "partnerpass", "Sky Morrow"),
        Identity("onx-7003", "newcomer@example.org", "partnerpass", "Ash Rivers")
    )

    /** Groups of words a search treats as equal. */
    val synonyms = listOf(
        listOf("mt", "mount", "mountain"),
        listOf("trail", "path", "track"),
        listOf("creek", "crk", "brook"),
        listOf("falls", "waterfall", "fall"),
        listOf("basin", "bowl")
    )

    fun area(id: Int) = areas.first { it.id == id }
}
