/*
 * Wraps a nullable ProfilePoint and hands it back unchanged through a getter.
 */
package net.daldetra.android.controller

import trail.elevation.ProfilePoint

class LocationHolder(private val location: ProfilePoint?) {
    fun getLocation(): ProfilePoint? {
        return location
    }
}
