/*
 * Passes ride mode calls to RideModeManager with a stored Context; restart only starts again,
 * without stopping first.
 */
package net.daldetra.apcore

import android.content.Context

class RideModeLauncher(private val context: Context) {

    fun startRideMode() {
        RideModeManager.start(context)
    }

    fun stopRideMode() {
        RideModeManager.disconnectClient()
    }

    fun restartRideMode() {
        startRideMode()
    }
}
