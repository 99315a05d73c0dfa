package net.daldetra.android.controller.trail

/**
 * Told by TrailCheckinController when a check-in could not be written.
 */
interface TrailCheckinListener {
    fun onCheckinFailed() {}
}
