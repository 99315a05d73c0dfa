package net.daldetra.aputils.packagesync

/**
 * This exception is raised when there are any errors synchronizing packages between the device and the application backend.
 */
public open class PackageSyncException : Exception {
    /**
     * Base type so callers can catch any package sync failure in one handler.
     */
    public constructor() : super()
    public constructor(message: String) : super(message)
}
