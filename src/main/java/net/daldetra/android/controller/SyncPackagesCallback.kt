/*
 * Handles the end of a package sync: it logs the count, removes old files if the launch controller
 * is updating areas, then sets that controller's state on the UI thread.
 */
package net.daldetra.android.controller

import logging.Logger

internal class SyncPackagesCallback(private val controller: FirstLaunchController) : (Int, List<Exception>) -> Unit {
    override fun invoke(packagesProcessed: Int, errors: List<Exception>) {
        Logger.debug("Sync complete $packagesProcessed")

        if (controller.state == FirstLaunchController.State.UpdatingAreas) {
            controller.removeOldFiles()
        }

        // When activity is null, the state stays unchanged; any error at all gives LocationError.
        controller.activity?.runOnUiThread {
            if (errors.isNotEmpty()) {
                controller.state = FirstLaunchController.State.LocationError
            } else {
                controller.state = FirstLaunchController.State.SyncComplete
            }
        }
    }

}
