package net.daldetra.aputils.packagesync

/**
 * The application failed to install a package on this device.
 */
public class PackageInstallException : PackageSyncException {
    /**
     * Raised when a downloaded package cannot be installed.
     */
    public constructor() : super()
    public constructor(message: String) : super(message)
}
