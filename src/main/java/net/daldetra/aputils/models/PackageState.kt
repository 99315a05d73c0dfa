package net.daldetra.aputils.models

/**
 * Each value's string matches its constant name, so renaming a constant must keep value unchanged.
 */
public enum class PackageState(public val value: String) {
    /**
     * This package is installed on this device but it's not selected.
     */
    Available("Available"),

    /**
     * This package has been selected for download.
     */
    Selected("Selected"),

    /**
     * This package has been marked for deletion.
     */
    PendingDelete("PendingDelete")
}
