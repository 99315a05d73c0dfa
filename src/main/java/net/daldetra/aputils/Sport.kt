/*
 * Describes each sport with the words and site details used for it: activity and participant
 * names, item and access names, a base address and a site name. Most values come from exhaustive
 * when expressions evaluated on each read. participantNamePlural, displayName and urlName are
 * instead derived from another property or from the constant's name.
 */
package net.daldetra.aputils

enum class Sport {
    Climb,
    Hike,
    Bike,
    Run,
    Ski;

    val activityName: String
        get() = when (this) {
            Climb -> "climbing"
            Hike -> "hiking"
            Run -> "running"
            Ski -> "skiing"
            Bike -> "biking"
        }

    /**
     * Bike's verb is ride, not bike, which matches its participant name rider.
     */
    val verb: String
        get() = when (this) {
            Climb -> "climb"
            Hike -> "hike"
            Run -> "run"
            Ski -> "ski"
            Bike -> "ride"
        }

    val participantName: String
        get() = when (this) {
            Climb -> "climber"
            Hike -> "hiker"
            Run -> "runner"
            Ski -> "skier"
            Bike -> "rider"
        }

    /**
     * Appending s gives the correct plural for all five participant names, for example skier
     * becomes skiers. A sport whose plural is irregular would need its own branch.
     */
    val participantNamePlural: String
        get() = participantName + "s"

    val baseUrl: String
        get() = when (this) {
            Climb -> "https://www.mountainproject.com"
            Hike -> "https://www.hikingproject.com"
            Run -> "https://www.trailrunproject.com"
            Ski -> "https://www.powderproject.com"
            Bike -> "https://www.fenvelio.com"
        }

    val itemName: String
        get() = when (this) {
            Climb -> "Route"
            Hike -> "Hike"
            Run -> "Run"
            Ski -> "Ski Line"
            Bike -> "Ride"
        }

    /**
     * Plurals are spelled out for each sport rather than derived from itemName.
     */
    val itemNamePlural: String
        get() = when (this) {
            Climb -> "Routes"
            Hike -> "Hikes"
            Run -> "Runs"
            Ski -> "Ski Lines"
            Bike -> "Rides"
        }

    /**
     * Hike, Run and Bike all share Trail, so accessName alone does not identify a sport.
     */
    val accessName: String
        get() = when (this) {
            Climb -> "Approach"
            Hike -> "Trail"
            Run -> "Trail"
            Ski -> "Ascent"
            Bike -> "Trail"
        }

    val accessNamePlural: String
        get() = when (this) {
            Climb -> "Approaches"
            Hike -> "Trails"
            Run -> "Trails"
            Ski -> "Ascents"
            Bike -> "Trails"
        }

    /**
     * The activity name as a title, for example "Hiking".
     */
    val displayName: String
        get() = activityName.replaceFirstChar { it.uppercase() }

    /**
     * The sport as the site's addresses name it, for example "hike".
     */
    val urlName: String
        get() = name.lowercase()

    val siteName: String
        get() = when (this) {
            Climb -> "MountainProject.com"
            Hike -> "HikingProject.com"
            Run -> "TrailRunProject.com"
            Ski -> "PowderProject.com"
            Bike -> "FenveLio.com"
        }
}
