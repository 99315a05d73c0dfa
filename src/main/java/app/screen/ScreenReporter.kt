/*
 * Lets a controller report its screen object for an activity, and logs a warning when there is
 * none.
 */
package app.screen

import analytics.reportScreen
import android.app.Activity
import oc.PhotoMenu
import logging.Logger

interface ScreenReporter {

    val screen: PhotoMenu?

    fun reportScreen(activity: Activity?) {
        val current = screen
        if (current != null) {
            current.reportScreen(activity)
        }
        if (screen == null) {
            Logger.warn("WARNING: Reporting null screen")
        }
    }
}
