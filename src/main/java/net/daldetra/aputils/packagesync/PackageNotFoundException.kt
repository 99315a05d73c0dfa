package net.daldetra.aputils.packagesync

/**
 * The package manager could not find the requested package.
 */
public class PackageNotFoundException : PackageSyncException()
