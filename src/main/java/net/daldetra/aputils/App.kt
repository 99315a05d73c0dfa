/*
 * Maps each app constant to its sport, a contact page, a store listing page, a general-sport flag
 * and a display name. Every property is an exhaustive when expression with no else branch, so
 * adding a constant will not compile until each property gets a branch. App.sport links each app
 * to Sport, which holds the sport-level names and sites.
 */
package net.daldetra.aputils

/**
 * For every constant shown, value is the constant's own name, while displayName holds separate
 * spaced wording that can differ, as it does for FenveLio.
 */
enum class App(val value: String) {
    FenveLio("FenveLio"),
    HikingProject("HikingProject"),
    TrailRunProject("TrailRunProject"),
    PowderProject("PowderProject"),
    MountainProject("MountainProject"),
    NationalParks("NationalParks");

    /**
     * Two apps share a sport: HikingProject and NationalParks both give Sport.Hike, so a sport
     * does not identify a single app.
     */
    val sport: Sport
        get() = when (this){
            App.FenveLio -> Sport.Bike
            App.HikingProject -> Sport.Hike
            App.TrailRunProject -> Sport.Run
            App.PowderProject -> Sport.Ski
            App.MountainProject -> Sport.Climb
            App.NationalParks -> Sport.Hike
        }

    val contactUrl: String
        get() = when(this){
            App.FenveLio -> "http://www.fenvelio.com/contact-us?regarding=Mobile+App"
            App.HikingProject -> "http://www.hikingproject.com/contact-us?regarding=Mobile+App"
            App.TrailRunProject -> "http://www.trailrunproject.com/contact-us?regarding=Mobile+App"
            App.PowderProject -> "http://www.powderproject.com/contact-us?regarding=Mobile+App"
            App.MountainProject -> "https://www.mountainproject.com/contact-us?regarding=Mobile+App"
            // NationalParks points to the same contact page as HikingProject.
            App.NationalParks -> "http://www.hikingproject.com/contact-us?regarding=Mobile+App"
        }

    val storeUrl: String
        get() = when(this){
            App.FenveLio -> "https://play.google.com/store/apps/details?id=com.fenvelio.android"
            App.HikingProject -> "https://play.google.com/store/apps/details?id=com.hikingproject.android"
            App.TrailRunProject -> "https://play.google.com/store/apps/details?id=com.trailrunproject.android"
            App.PowderProject -> "https://play.google.com/store/apps/details?id=com.powderproject.android"
            App.MountainProject -> "https://play.google.com/store/apps/details?id=com.mountainproject.android"
            App.NationalParks -> "https://play.google.com/store/apps/details?id=com.daldetra.nationalparks"
        }

    /**
     * True only for HikingProject, TrailRunProject and NationalParks, and false for the other
     * three.
     */
    val isGeneralSport: Boolean
        get() = when(this){
            App.FenveLio -> false
            App.HikingProject -> true
            App.TrailRunProject -> true
            App.PowderProject -> false
            App.MountainProject -> false
            App.NationalParks -> true
        }

    val displayName: String
        get() = when(this){
            App.FenveLio -> "MTB Project"
            App.HikingProject -> "Hiking Project"
            App.TrailRunProject -> "Trail Run Project"
            App.PowderProject -> "Powder Project"
            App.MountainProject -> "Mountain Project"
            App.NationalParks -> "National Parks"
        }
}
