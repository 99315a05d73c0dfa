/*
 * Pairs a package's integer id with a float progress value, both kept private and fixed at
 * construction.
 */
package net.daldetra.apcore.sync.packagesync

class PackageProgress(private val packageId: Int, private val progress: Float)
