/*
 * Lets a controller report its screen through the analytics extension, and logs a warning instead
 * when screen is null.
 */
package net.daldetra.android.controller.base

import android.app.Activity
import analytics.reportScreen
import oc.PhotoMenu
import logging.Logger

interface ScreenReporter
{

    val screen: PhotoMenu?


    fun reportScreen(activity: Activity?)
    {
        screen?.let { it.reportScreen(activity) }

        if(screen == null)
        {
            Logger.debug("WARNING: Reporting null screen")
        }
    }
}
