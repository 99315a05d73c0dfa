/*
 * Both methods have empty default bodies, and onItemSelected's name defaults to null, so a caller
 * may pass only the trail id.
 */
package net.daldetra.android.controller.traillist

/**
 * Receives a trail chosen in a trail list, and the list's title when its visible section changes.
 * Each listener overrides the call it handles; the other does nothing.
 */
interface SelectionCallback {
    fun onItemSelected(trailId: Int, name: String? = null) {}

    fun onSelectionChanged(position: Int, name: String?) {}
}
