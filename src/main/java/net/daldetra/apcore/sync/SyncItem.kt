/*
 * Defines two sync item kinds, Package and UserItem, with no fields or behaviour.
 */
package net.daldetra.apcore.sync

enum class SyncItem {
    Package,
    UserItem
}
