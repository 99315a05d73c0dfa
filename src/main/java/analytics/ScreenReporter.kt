/*
 * Reports a screen view for a PhotoMenu. It first refreshes the "connection_type" user property,
 * then sets the current screen to screenName. Each missing dependency produces a warning log
 * instead of a report.
 */
package analytics

import android.app.Activity
import logging.Logger
import net.daldetra.apcore.AppCore
import app.connectivity.getConnectionType
import oc.PhotoMenu

@Synchronized
fun PhotoMenu.reportScreen(activity: Activity?) {
    AppCore.analytics?.let {
        AppCore.appContext?.let { context ->
            try {
                it.setUserProperty("connection_type", getConnectionType(context).name)
            } catch (exception: Exception) {
                Logger.error(exception, "Error getting connection type")
            }
        }
        activity?.let { activity ->
            it.setCurrentScreen(activity, screenName, null)
            Logger.debug("Reporting screen=${screenName}")
        } ?: Logger.warn("Not reporting screen=${screenName} because activity is null")
    } ?: Logger.warn("Not reporting screen=${screenName} because FA is null")
}
