package app.packages

import net.daldetra.aputils.Sport

interface Photo {
    val id: Int
    val title: String?
    val description: String?
    val primaryPath: String
    val secondaryPath: String
    val owner: NamedItem?

    // Absolute paths are returned as they are, relative ones get the sport's base URL in front.
    fun buildUrl(path: String, sport: Sport): String = when {
        // The prefix check ignores case, so https and HTTP paths count as absolute; relative ones
        // gain a missing leading slash.
        path.startsWith("http", true) -> path
        else -> sport.baseUrl + if (!path.startsWith("/")) "/$path" else path
    }

    fun getSecondaryUrl(sport: Sport): String = buildUrl(secondaryPath, sport)

    fun getPrimaryUrl(sport: Sport): String = buildUrl(primaryPath, sport)
}
