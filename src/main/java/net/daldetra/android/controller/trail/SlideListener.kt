/*
 * Callback interface with separate notifications for a panel expanding or collapsing.
 */
package net.daldetra.android.controller.trail

interface SlideListener {
    fun onPanelExpanded()

    fun onPanelCollapsed()
}
