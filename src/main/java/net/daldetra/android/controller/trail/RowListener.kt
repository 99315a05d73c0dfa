/*
 * Implementers get one call per toggle, keyed by the Int trail id.
 */
package net.daldetra.android.controller.trail

/**
 * Told when a row's selection button is toggled, with the row's trail id and its new state.
 */
interface RowListener {
    fun onSelectionChanged(id: Int, selected: Boolean)
}
