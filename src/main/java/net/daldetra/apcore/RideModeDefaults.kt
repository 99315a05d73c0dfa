package net.daldetra.apcore

/**
 * Starting values of RideModeManager's settings, used until the app sets its own.
 */
object RideModeDefaults {
    /**
     * Colour resource of the pinned trail's line.
     */
    val locationPriority = R.color.colorPrimary
}
