/*
 * Sets up a fresh install on a background thread. It copies the bundled package realm file out of
 * the app assets and adopts any cached user profile as the configured user. After a pause, it
 * records the build number and notifies the listener. An exception from the copy or the later
 * steps goes to onError, but a failed profile lookup is only logged.
 */
package net.daldetra.android.activity

import android.content.Context
import com.fenvelio.android.user.UserProfile
import logging.Logger
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.AppConfig
import net.daldetra.apcore.packageRealmFileName
import net.daldetra.aputils.api.OnxUser
import util.DensityUtils

class InstallTask(context: Context, listener: SetupListener) : SetupTask(context, listener), Runnable {
    override fun run() {
        try {
            copyAssetsAndMigrateProfile()

            // Runs only after the copy succeeds, so a failed copy leaves the build number
            // unrecorded.
            markVersionUpgraded()
            listener.onSetupComplete()
        } catch (ex: Exception) {
            Logger.error(ex, "Error performing app install")
            listener.onError(ex)
        }
    }

    fun copyAssetsAndMigrateProfile() {
        val fileName = AppCore.packageRealmFileName()
        val dbStream = context.assets.open(fileName)
        DensityUtils.copyStream(context, dbStream, fileName)
        Logger.info("Copied data from assets to $fileName")

        //it's a new installation of the app, check for previous login info
        try {
            val profile = UserProfile.loadCache()
            if (profile != null) {
                val loginId = profile.userId
                val firstName = profile.firstName
                val lastName = profile.lastName
                val email = profile.username

                // A profile missing any of the four fields is skipped, so no partial user is
                // stored.
                if (loginId != null && firstName != null && lastName != null && email != null) {
                    Logger.info("Transferring existing login id=$loginId,first=$firstName,last=$lastName,email=$email")

                    val apiUser = OnxUser(loginId.toLong(), email, firstName, lastName, null, false, 0L,0, false, null)
                    AppConfig.user = apiUser
                }
            }
        } catch (ex: Exception) {
            Logger.error(ex, "Error retrieving old user profile")
        }
        Thread.sleep(delaySeconds * 1000)
    }
}
