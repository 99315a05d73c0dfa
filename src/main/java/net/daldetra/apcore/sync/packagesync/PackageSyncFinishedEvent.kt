package net.daldetra.apcore.sync.packagesync

/**
 * Posted on the bus when a package sync run that had packages to sync has finished.
 */
class PackageSyncFinishedEvent
