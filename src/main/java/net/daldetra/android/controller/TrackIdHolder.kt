/*
 * Holds one integer track id, set at construction and read-only afterward.
 */
package net.daldetra.android.controller

class TrackIdHolder(val trackId: Int)
