/*
 * Shared base for the install and upgrade tasks, holding their pause length and the build number
 * they record.
 */
package net.daldetra.android.activity

import android.content.Context
import net.daldetra.android.App
import net.daldetra.apcore.AppConfig

abstract class SetupTask(val context: Context, val listener: SetupListener) {
    companion object {
        val delaySeconds = 2L
        fun markVersionUpgraded() {
            AppConfig.setBuildNumber(App.sharedApp, 191)
        }
    }
}
