/*
 * Declares a class with no fields, methods or constructor parameters.
 */
package net.daldetra.apcore.sync.packagesync

class PackageSyncHelper
