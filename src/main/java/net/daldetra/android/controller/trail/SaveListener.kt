/*
 * Two no-argument callbacks, one per footer button: save or skip.
 */
package net.daldetra.android.controller.trail

/**
 * Told by the footer's buttons: save the selection, or skip.
 */
interface SaveListener {
    fun onSaveRequested()
    fun onDetach()
}
