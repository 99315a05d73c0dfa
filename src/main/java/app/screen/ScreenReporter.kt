package app.screen

import ac.ScreenTracker
import android.app.Activity
import kc.ScreenType
import logging.Logger

interface ScreenReporter {

    val screen: ScreenType?

    fun reportScreen(activity: Activity?) {
        // Reads screen once so the tracked value and the null check agree; a null screen is only
        // warned about, never tracked.
        val current = screen
        if (current != null) {
            ScreenTracker.track(current, activity)
        }
        if (screen == null) {
            Logger.warn("WARNING: Reporting null screen")
        }
    }
}
