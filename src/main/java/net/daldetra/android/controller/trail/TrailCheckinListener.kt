/*
 * The callback has an empty default body, so implementers may ignore it.
 */
package net.daldetra.android.controller.trail

/**
 * Told by TrailCheckinController once its check-in write has run, whether or not it failed.
 */
interface TrailCheckinListener {
    fun onCheckinFinished() {}
}
