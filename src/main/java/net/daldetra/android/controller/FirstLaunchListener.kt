/*
 * HomeController implements these. It closes the first launch dialog on explore or download, and
 * moves the camera when a package is chosen.
 */
package net.daldetra.android.controller

import android.location.Location
import app.model.Package

/**
 * Told by FirstLaunchController what the user chose on the first launch screen.
 */
interface FirstLaunchListener {
    fun onLocationError()

    fun onExplore(location: Location?)

    fun onDownloadAreas()

    fun onPackageSelected(selected: Package)
}
