/*
 * Sync states of a user item, each string value equal to its constant name.
 */
package net.daldetra.apcore.models

enum class UserItemStatus(val value: String) {
   New("New"),
   Synced("Synced"),
   PendingDelete("PendingDelete"),
   SyncError("SyncError");
}
