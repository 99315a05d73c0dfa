/*
 * Callback given the newly pinned trail overlay, or null when unpinned.
 */
package app.trail.render

interface PinUpdateable {
    fun onPinChanged(pinned: TrailOverlay?)
}
