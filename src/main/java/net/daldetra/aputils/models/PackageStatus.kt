package net.daldetra.aputils.models

/**
 * Each value's string mirrors its constant name; Errored covers failed installs and updates.
 */
public enum class PackageStatus(public val value: String) {
    /**
     * This package is being installed to this device.
     */
    Installing("Installing"),

    /**
     * This package is being updated on this device.
     */
    Updating("Updating"),

    /**
     * This package is being removed from this device.
     */
    Removing("Removing"),

    /**
     * An error occurred installing or updating this package on this device.
     */
    Errored("Errored")
}
