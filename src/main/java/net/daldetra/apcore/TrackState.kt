/*
 * An enum whose only constant is Idle.
 */
package net.daldetra.apcore

/**
 * State of the ride mode track; a saved track leaves it Idle.
 */
enum class TrackState {
    Idle
}
