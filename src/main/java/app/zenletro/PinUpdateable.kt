/*
 * Callback for pin changes; a null renderer means no trail is pinned now.
 */
package app.zenletro

interface PinUpdateable {
    fun onPinChanged(renderer: TrailPolyline?)
}
