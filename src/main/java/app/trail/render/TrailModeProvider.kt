package app.trail.render

import net.daldetra.apcore.map.ZenleTroManager

/**
 * An interface for getting the map trail mode.
 */
interface TrailModeProvider {
    /**
     * Lines keeps trails on the map. Any other mode removes the unhighlighted lines after loading.
     */
    val trailMode: ZenleTroManager.TrailMode
}
