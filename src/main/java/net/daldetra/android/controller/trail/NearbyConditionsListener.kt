/*
 * Two callbacks; onPanelRefreshed also passes a flag saying whether the panel remains visible.
 */
package net.daldetra.android.controller.trail

/**
 * Told by NearbyTrailConditionsController when its panel is done: refreshed after a save, or
 * closed when skipped.
 */
interface NearbyConditionsListener {
    fun onPanelRefreshed(visible: Boolean)
    fun onPanelClosed()
}
