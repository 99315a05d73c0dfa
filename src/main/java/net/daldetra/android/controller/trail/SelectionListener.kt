/*
 * Callback contract for reporting the current list of selected ids, or a cleared selection.
 */
package net.daldetra.android.controller.trail

interface SelectionListener {
    fun onSelectionChanged(selectedIds: List<Int>)
    fun onClearSelection()
}
