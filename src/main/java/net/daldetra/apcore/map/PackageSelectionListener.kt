/*
 * Callback that receives the chosen package id (or null), its prompt status and the ride count in
 * view.
 */
package net.daldetra.apcore.map

interface PackageSelectionListener {
    fun onPackageSelected(packageId: Int?, alreadyPrompted: Boolean, trailCount: Int)
}
