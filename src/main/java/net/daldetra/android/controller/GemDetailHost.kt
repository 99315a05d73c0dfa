package net.daldetra.android.controller

import app.elevation.ProfilePoint

/**
 * The location may be null, so callers must handle its absence.
 */
class GemDetailHost(val location: ProfilePoint?)
