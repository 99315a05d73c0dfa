// Stand-in for the app's server: builds the package file that getPackageData sends. It is gzip
// of UTF-8 lines "Type_<id>_<package id>_<payload>", in the order the installer needs: the Package
// line (numLines), Users, the Area, its ChildAreas, Symbols, Photos, then Trails and Gems, which
// refer to the users and photos before them. The payload is JSON; on Trail lines it is encoded
// "XOR-<key in hex>-<base64>", the form decoding.PayloadDecoder reads.
package server

import java.io.ByteArrayOutputStream
import java.security.SecureRandom
import java.util.Base64
import java.util.zip.GZIPOutputStream
import org.json.JSONObject

object PackageFile {
    private val random = SecureRandom()

    fun encode(json: String): String {
        val key = ByteArray(8).also { random.nextBytes(it) }
        val bytes = json.toByteArray(Charsets.UTF_8)
        for (i in bytes.indices) {
            bytes[i] = (bytes[i].toInt() xor key[i % key.size].toInt()).toByte()
        }
        val keyHex = key.joinToString("") { "%02x".format(it.toInt() and 0xff) }
        return "XOR-$keyHex-" + Base64.getEncoder().encodeToString(bytes)
    }

    fun lines(pkg: AreaPackage, data: StandInData, json: StandInJson, score: (String, Int) -> Pair<Double, Int>): List<String> {
        val body = mutableListOf<String>()
        fun line(type: String, id: Any, payload: String) {
            body.add("${type}_${id}_${pkg.id}_$payload")
        }

        val areas = pkg.areaIds.map { data.area(it) }
        val trails = data.trails.filter { it.areaId in pkg.areaIds }
        val gems = data.gems.filter { gem -> areas.any { gem.lon in it.west..it.east && gem.lat in it.south..it.north } }
        val photoIds = (trails.flatMap { it.photoIds } + gems.flatMap { it.photoIds }).toSet()
        val photos = data.photos.filter { it.id in photoIds }
        val userIds = (trails.map { it.userId } + gems.map { it.userId } + photos.map { it.userId } +
            trails.flatMap { t -> t.comments.map { it.userId } } + gems.flatMap { g -> g.comments.map { it.userId } }).toSet()
        val symbols = data.symbols.filter { s -> areas.any { s.lon in it.west..it.east && s.lat in it.south..it.north } }

        for (user in data.users.filter { it.id in userIds }) line("User", user.id, json.user(user).toString())
        for (area in areas.filter { it.parentId == 0 }) line("Area", area.id, json.area(area).toString())
        for (area in areas.filter { it.parentId != 0 }) line("ChildArea", area.id, json.area(area).toString())
        for (symbol in symbols) line("Symbol", symbol.id, json.symbol(symbol).toString())
        for (photo in photos) line("Photo", photo.id, json.photo(photo, score("photo", photo.id)).toString())
        for (trail in trails) line("Trail", trail.id, encode(json.trail(trail, score("trail", trail.id)).toString()))
        for (gem in gems) line("Gem", gem.id, json.gem(gem, score("gem", gem.id)).toString())

        val numLines = body.size + 1
        return listOf("Package_${pkg.id}_${pkg.id}_" + JSONObject().put("id", pkg.id).put("numLines", numLines)) + body
    }

    fun gzip(lines: List<String>): ByteArray {
        val out = ByteArrayOutputStream()
        GZIPOutputStream(out).use { gz ->
            for (l in lines) {
                gz.write(l.toByteArray(Charsets.UTF_8))
                gz.write('\n'.code)
            }
        }
        return out.toByteArray()
    }
}
