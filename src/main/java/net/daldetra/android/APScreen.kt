/*
 * Lists the app's screens as PhotoMenu values. Each constant passes a screenName string that
 * currently matches its own constant name. Because the string is stored separately, renaming a
 * constant leaves the reported screenName unchanged, and the reverse is also true.
 */
package net.daldetra.android

import oc.PhotoMenu

/**
 * screenName overrides the PhotoMenu property, so any code that holds a PhotoMenu reads these
 * strings rather than the enum names.
 */
enum class APScreen(override val screenName: String): PhotoMenu {
    FirstLaunch("FirstLaunch"),
    Menu("Menu"),
    MainTab("MainTab"),
    RecordTab("RecordTab"),
    AccountTab("AccountTab"),
    Map("Map"),
    Settings("Settings"),
    About("About"),
    MapKey("MapKey"),
    RateApp("RateApp"),
    Credits("Credits"),
    Areas("Areas"),
    Best("Best"),
    BestFilter("BestFilter"),
    Search("Search"),
    TrailDetail("TrailDetail"),
    ZenleTroList("ZenleTroList"),
    InstallAreaMap("InstallAreaMap"),
    SignIn("SignIn"),
    LoginEmail("LoginEmail"),
    LoginPassword("LoginPassword"),
    PrivacyPolicy("PrivacyPolicy"),
    Todos("Todos"),
    Checkins("Checkins"),
    GPSTracks("GPSTracks"),
    TrailCondition("TrailCondition"),
    NearbyTrailCondition("NearbyTrailCondition"),
    TrailsNear("TrailsNear"),
    TrailCheckin("TrailCheckin"),
    GemDetail("GemDetail"),
    GemCheckin("GemCheckin"),
    PhotoGallery("PhotoGallery"),
    Rating("Rating"),
    OnboardingLocation("OnboardingLocation"),
    UserProfile("UserProfile");


}
