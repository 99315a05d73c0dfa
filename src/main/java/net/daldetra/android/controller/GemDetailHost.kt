/*
 * Wraps one ProfilePoint, which may be null, as a read-only property.
 */
package net.daldetra.android.controller

import trail.elevation.ProfilePoint

class GemDetailHost(val location: ProfilePoint?)
