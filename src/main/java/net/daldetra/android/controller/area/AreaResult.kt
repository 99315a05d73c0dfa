package net.daldetra.android.controller.area

import app.model.Package

/**
 * The package tapped on the map and the other installable packages, nearest first (null when the
 * tapped package has no location).
 */
class AreaResult(val currentPackage: Package?, val pages: List<Package>?)
