/*
 * Callback interface that receives a toggle's new enabled state as a boolean.
 */
package net.daldetra.android.controller.trail

interface ToggleListener {
    fun onToggled(enabled: Boolean)
}
