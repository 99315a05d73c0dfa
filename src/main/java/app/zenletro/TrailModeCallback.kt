/*
 * Supplies the current trail display mode, which TrailQueryTask checks after drawing.
 */
package app.zenletro

import net.daldetra.apcore.map.ZenleTroManager

interface TrailModeCallback {
    fun getTrailMode(): ZenleTroManager.TrailMode
}
