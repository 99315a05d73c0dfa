package net.daldetra.aputils.packagesync

/**
 * The application failed to download a package to this device.
 */
public class PackageDownloadException : PackageSyncException {
    /**
     * Raised when fetching a package fails, before install.
     */
    public constructor() : super()
    public constructor(message: String) : super(message)
}
