package net.daldetra.android.controller

/**
 * Asks the main tabs to show the explore tab for this recorded track.
 */
class TrackEvent(val trackId: Int)
