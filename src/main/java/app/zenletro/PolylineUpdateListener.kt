/*
 * A single callback with no arguments; the listener re-reads whatever state it needs.
 */
package app.zenletro

/**
 * Told by PolylineLabelUpdater once its polyline removals have been processed.
 */
interface PolylineUpdateListener {
    fun onPolylinesUpdated()
}
