/*
 * Upgrades an existing install on the background executor. After a pause it deletes the old search
 * realm file, moves packages left in PackageCache into the package realm and, for PowderProject,
 * prunes out-of-range packages. It logs a login event for users from old builds, records the build
 * number, starts package sync and sync for every UserItem, and reports success. Any exception goes
 * to onError.
 */
package net.daldetra.android.activity

import android.content.Context
import analytics.AnalyticsLogger
import app.model.Package
import cache.PackageCache
import java.io.File
import logging.Logger
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.AppConfig
import net.daldetra.apcore.openDataRealm
import net.daldetra.apcore.openPackageRealm
import net.daldetra.apcore.searchRealmFileName
import net.daldetra.apcore.sync.SyncService
import net.daldetra.apcore.sync.usersync.UserItem
import net.daldetra.aputils.App

class UpgradeTask(context: Context, listener: SetupListener) : SetupTask(context, listener), Runnable {
    override fun run() {
        try {
            migrateDatabases()
            migrateOldLogin()
            // Runs after both migrations, because they read the old build number.
            markVersionUpgraded()
            SyncService.startPackageSync(context)
            SyncService.startUserItemSync(UserItem.values().toList(), context)
            listener.onSetupComplete()
        } catch (ex: Exception) {
            Logger.error(ex, "Error performing app upgrade")
            listener.onError(ex)
        }
    }

    private fun migrateOldLogin() {
        val prefs = AppConfig
        // Elvis binds before <, so a missing build number counts as 999999 and skips logging. Only
        // builds below 186 log the login.
        if (prefs.getBuildNumber(context) ?: 999999 < 186){
            // need to log that user is logged in for the first time since
            // tracking login events
            val user = prefs.user

            if (user != null) {
                AnalyticsLogger.logLogin("", user.id, user.email)
            }
        }

    }

    private fun deleteOldSearchRealm() {
        val searchRealmName = AppCore.searchRealmFileName()
        val searchRealm = File(context.filesDir, searchRealmName)
        // A failed delete is only logged and does not stop the upgrade.
        try {
            if (searchRealm.exists()) {
                searchRealm.delete()
            }
        } catch (ex: Exception) {
            Logger.warning(ex, "Failed to delete old search realm $searchRealmName")
        }

    }

    fun migrateDatabases() {
        Thread.sleep(delaySeconds * 1000)

        // delete old search realm
        deleteOldSearchRealm()

        val dataRealm = AppCore.openDataRealm()
        val pkgRealm = AppCore.openPackageRealm()
        try {
            // migrate cached packages to package realm
            var packages = PackageCache.packages
            // Writes in one transaction and clears the cache before commit. copyToRealmOrUpdate
            // replaces rows with the same primary key.
            if (packages.size > 0) {
                // this means that the PackageCache has data which is old and should be saved
                pkgRealm.beginTransaction()

                packages.forEach {
                    pkgRealm.copyToRealmOrUpdate(it)
                }

                PackageCache.packages.clear() // remove all data from list
                pkgRealm.commitTransaction()
            }

            if (AppCore.app == App.PowderProject) {
                // delete obsolete packages left by older builds
                if (AppConfig.getBuildNumber(context) ?: 0 < 167) {
                    pkgRealm.beginTransaction()
                    pkgRealm.where(Package::class.java)
                            .lessThan("id", 7000000)
                            .or()
                            .greaterThan("id", 7999999)
                            .findAll().deleteAllFromRealm()
                    pkgRealm.commitTransaction()
                }
            }
        } finally {
            // Both realms are closed whether or not the migration throws, and any exception still
            // reaches run.
            dataRealm.close()
            pkgRealm.close()
        }
    }
}
