package net.daldetra.apcore

/**
 * Posted when a trail is pinned for ride mode; trailId is null when the pin is cleared.
 */
class PinnedTrailIdChangedEvent(val trailId: Int?)
