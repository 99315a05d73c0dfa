/*
 * One list for the whole process, empty at start, shared by every caller.
 */
package cache

import app.model.Package

/**
 * Packages held by builds before the package realm. UpgradeTask copies them into the package realm
 * and then clears the list; no code in this build adds to it.
 */
object PackageCache {
    val packages: MutableList<Package> = mutableListOf()
}
