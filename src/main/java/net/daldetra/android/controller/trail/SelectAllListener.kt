/*
 * One callback; selected is true when the button turns on.
 */
package net.daldetra.android.controller.trail

/**
 * Told by the header's select-all button, with the button's new state.
 */
interface SelectAllListener {
    fun selectAll(selected: Boolean)
}
