/*
 * Reads and writes a Package's state and status through their stored raw strings, and answers the
 * sync's questions from them. State is always present; status may be null. extractState and
 * copyState move those two fields and the install date from one Package instance to another, so
 * local progress survives replacing a package with a fresh copy.
 */
package utils

import app.model.Package
import net.daldetra.aputils.models.PackageState
import net.daldetra.aputils.models.PackageStatus

/**
 * A package's state (what the user chose) and status (what the sync is doing to it), kept in the
 * package's stored rawState and rawStatus.
 */
object PackageStateUtils {

    fun getState(pkg: Package): PackageState = PackageState.valueOf(pkg.rawState)

    fun setState(pkg: Package, state: PackageState) {
        pkg.rawState = state.value
    }

    /**
     * A null rawStatus means no status and gives null without parsing.
     */
    fun getStatus(pkg: Package): PackageStatus? = pkg.rawStatus?.let { PackageStatus.valueOf(it) }

    fun setStatus(pkg: Package, status: PackageStatus?) {
        pkg.rawStatus = status?.value
    }

    /**
     * Selected and never installed.
     */
    fun needsInstall(pkg: Package): Boolean = getState(pkg) == PackageState.Selected && pkg.installDate == null

    fun needsRemoval(pkg: Package): Boolean = getState(pkg) == PackageState.PendingDelete

    fun isSyncing(pkg: Package): Boolean {
        val status = getStatus(pkg)
        return status == PackageStatus.Installing || status == PackageStatus.Updating || status == PackageStatus.Removing
    }

    /**
     * An update of the package is already under way.
     */
    fun hasPendingRenewal(pkg: Package): Boolean = getStatus(pkg) == PackageStatus.Updating
}

/**
 * Waiting for the sync to install or remove it.
 */
fun Package.isPending(): Boolean = PackageStateUtils.needsInstall(this) || PackageStateUtils.needsRemoval(this)

/**
 * The local state of a stored package (state, status, install date), carried over onto the
 * package fetched from the server.
 */
fun extractState(pkg: Package): Package {
    // Only these three fields are set on the fresh Package and the rest keep their defaults, so it
    // is useful only as a carrier for copyState.
    val state = Package()
    state.rawState = pkg.rawState
    state.rawStatus = pkg.rawStatus
    state.installDate = pkg.installDate
    return state
}

/**
 * Overwrites all three fields on pkg, with nulls too when the carrier holds none.
 */
fun copyState(pkg: Package, state: Package) {
    pkg.rawState = state.rawState
    pkg.rawStatus = state.rawStatus
    pkg.installDate = state.installDate
}
