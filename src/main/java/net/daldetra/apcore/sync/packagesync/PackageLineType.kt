/*
 * Lists eight package line kinds; declaration order sets each constant's ordinal value.
 */
package net.daldetra.apcore.sync.packagesync

enum class PackageLineType {
    Package,
    Area,
    ChildArea,
    Symbol,
    Photo,
    Gem,
    Trail,
    User
}
