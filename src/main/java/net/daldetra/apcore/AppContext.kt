/*
 * Process-wide holder for the current app, its sport, the shared ApiClient, the Android context
 * and analytics. initialize fills these values. The numeric constants are also read by the Realm
 * configurations as schema versions.
 */
package net.daldetra.apcore

import android.content.Context
import android.os.Build
import com.google.firebase.analytics.FirebaseAnalytics
import device.DeviceInfo
import net.daldetra.aputils.App
import net.daldetra.aputils.Sport

object AppContext {
    var sport: Sport? = null
        private set

    var app: App? = null
        private set
    private var debugMode: Boolean = false

    var apiClient: ApiClient? = null
        private set

    val retryDelay: Long = 20L
    val syncInterval: Long = 4L
    val maxRetries: Long = 3L

    val batchSize: Int = 2

    var context: Context? = null
        private set

    var analytics: FirebaseAnalytics? = null
        private set

    fun initialize(context: Context?, app: App) {
        this.app = app
        this.sport = app.sport
        AppContext.context = context
        // Without a context, the app version and the device id both fall back to "UNKNOWN", and
        // analytics is not created.
        val appName = context?.let { DeviceInfo.getAppVersion(it) } ?: "UNKNOWN"
        var osVersion = Build.VERSION.RELEASE ?: "UNKNOWN"
        var deviceId = context?.let { DeviceInfo.getDeviceId(it) } ?: "UNKNOWN"

        apiClient = ApiClient(
            sport!!,
            appName,
            osVersion,
            deviceId,
            debugMode
        )

        // Analytics is created at most once, and a later initialize keeps the existing instance.
        if (analytics == null && context != null) {
            analytics = FirebaseAnalytics.getInstance(context)
        }
    }

    fun isBuildExcluded(context: Context): Boolean {
        val buildKey = AppPreferences.getBuildKey(context) ?: return true

        //return true for blacklisted build numbers or unknown build numbers
        return buildKey == 0 || buildKey == 15
    }

    fun isBuildOutdated(context: Context, currentBuildNum: Int): Boolean {
        // A missing build key counts as current here, while isBuildExcluded treats it as excluded.
        // A stored 40 against a current 42 is outdated.
        val buildKey = AppPreferences.getBuildKey(context) ?: return false

        return buildKey < currentBuildNum
    }
}
