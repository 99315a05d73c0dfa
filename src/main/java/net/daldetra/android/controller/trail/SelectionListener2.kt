package net.daldetra.android.controller.trail

/**
 * Callback interface reporting a count and a visibility flag in one call.
 */
interface SelectionListener2 {
	fun onSelectionChanged(count: Int, visible: Boolean)
}
