/*
 * Extension properties on Context that read the app's version name and its per-installation
 * identifier. Each logs any failure through Timber and returns null instead of throwing.
 */
package app.measure

import android.content.Context
import android.content.pm.PackageManager
import timber.log.Timber

val Context.versionName: String?
    get() {
        return try {
            packageManager.getPackageInfo(packageName, 0).versionName
        } catch (nnfe: PackageManager.NameNotFoundException) {
            Timber.e(nnfe, "Unable to find package info from name %s", packageName)
            null
        } catch (ex: Exception) {
            Timber.e(ex, "Unknown error finding version")
            null
        }
    }

val Context.installationId: String?
    get() {
        return try {
            InstallationId.getDeviceId(this)
        } catch (ex: Exception) {
            Timber.e(ex, "Error getting deviceId")
            null
        }
    }
