/*
 * Runs one background sync for each intent it receives, chosen by the name in its sync-item extra.
 * Package syncs go to PackageSyncManager, and user-item syncs go to UserItemSyncManager with the
 * item names turned back into UserItem values. Both completion callbacks log the results. The
 * companion's start functions build intents with the same extra keys and names that onHandleIntent
 * reads.
 */
package net.daldetra.apcore.sync

import android.app.IntentService
import android.content.Context
import android.content.Intent
import net.daldetra.apcore.sync.packagesync.PackageSyncManager
import net.daldetra.apcore.sync.usersync.UserItem
import net.daldetra.apcore.sync.usersync.UserItemSyncManager
import logging.Logger

class SyncService : IntentService("SyncService") {

    override fun onHandleIntent(intent: Intent?) {
        var syncItem: SyncItem? = null
        try {
            // A missing extra fails the !! and an unknown name fails valueOf, and the empty catch
            // swallows both. syncItem then stays null and the intent is ignored.
            syncItem = SyncItem.valueOf(intent?.extras?.getString(syncItemExtra)!!)
        } catch (e: Exception) {}

        if (syncItem != null) {
            Logger.info("Syncing $syncItem")
            if (syncItem == SyncItem.Package) {
                PackageSyncManager.syncPackages { syncCount, errors ->
                    Logger.info("Sync completed: Synced $syncCount packages")
                    errors.forEach { error ->
                        Logger.error(error, "Sync error")
                    }
                }
            } else if (syncItem == SyncItem.UserItem) {
                // Unlike the sync-item extra, this list is read outside the try, so a UserItem
                // intent must carry the user-items extra. Each entry must be an exact UserItem
                // constant name.
                UserItemSyncManager.syncUserItems(
                    intent?.getStringArrayListExtra(userItemsExtra)!!.map { UserItem.valueOf(it) }
                ) { errors ->
                    Logger.info("User item sync completed")
                    errors.forEach { error ->
                        Logger.error(error, "Error syncing user item")
                    }
                }
            }
        }
    }

    companion object {
        private val syncItemExtra = "sync_item"
        fun getSyncItemExtra() = syncItemExtra

        private val userItemsExtra = "user_items"
        fun getUserItemsExtra() = userItemsExtra

        fun startPackageSync(context: Context) {
            val intent = Intent(context, SyncService::class.java)
            // The string has to match a SyncItem constant name exactly, because onHandleIntent
            // resolves it with valueOf.
            intent.putExtra(getSyncItemExtra(), "Package")
            context.startService(intent)
        }

        fun startUserItemSync(items: Collection<UserItem>, context: Context) {
            val intent = Intent(context, SyncService::class.java)
            intent.putExtra(getSyncItemExtra(), "UserItem")
            // Enum names are stored because an intent can carry a string list, and onHandleIntent
            // rebuilds each item with UserItem.valueOf.
            intent.putStringArrayListExtra(getUserItemsExtra(), ArrayList(items.map{ it.name }))
            context.startService(intent)
        }
    }

}
