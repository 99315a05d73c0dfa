package net.daldetra.apcore

import android.content.Context

class RideModeLauncher(private val context: Context) {

    fun startRideMode() {
        RideModeManager.startTracking(context)
    }

    fun stopRideMode() {
        RideModeManager.stopTracking()
    }

    /**
     * Only calls start again; stop is not called first.
     */
    fun restartRideMode() {
        startRideMode()
    }
}
