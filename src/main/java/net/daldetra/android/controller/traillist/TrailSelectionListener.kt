/*
 * Callback reporting a chosen trail id, with an optional scroll path.
 */
package net.daldetra.android.controller.traillist

interface TrailSelectionListener {
    fun trailSelected(id: Int, scrollPath: String? = null)
}
