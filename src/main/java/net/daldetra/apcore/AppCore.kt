/*
 * Holds the app-wide state that the rest of the core reads: the context, the App and its Sport,
 * the API client, Firebase Analytics and Braze. initialize must run before any of these are read,
 * because they stay null until it does. It builds the API client from the app version, the OS
 * release and the installation id, and uses "UNKNOWN" for any of them it cannot get. It also
 * declares the Realm schema versions and checks the stored build number through AppConfig.
 */
package net.daldetra.apcore

import android.content.Context
import app.measure.installationId
import app.measure.versionName
import com.braze.Braze
import com.braze.events.SessionStateChangedEvent
import com.google.firebase.analytics.FirebaseAnalytics
import net.daldetra.aputils.App
import net.daldetra.aputils.Sport

object AppCore {
    var appContext: Context? = null
        private set
    var app: net.daldetra.aputils.App? = null
        private set
    var appInfo: ApCoreApiClient? = null
        private set
    var sport: Sport? = null
        private set
    private var debugMode: Boolean = false
    var analytics: FirebaseAnalytics? = null
        private set
    var braze: Braze? = null
        private set
    /**
     * The Realm configuration builders use these as schemaVersion. searchRealmVersion is an Int,
     * unlike the three Long values.
     */
    val dataRealmVersion = 21L
    val packageRealmVersion = 4L
    val trackerRealmVersion = 3L
    val searchRealmVersion = 2

    fun initialize(context: Context?, app: App) {
        this.app = app
        // The non-null assertion cannot fail here, because app was assigned from a non-null
        // parameter on the line above.
        sport = this.app!!.sport
        this.appContext = context

        // With a null context the client is still built, with "UNKNOWN" for the version and the
        // device.
        val version = context?.let { it.versionName } ?: "UNKNOWN"
        val isOsVersion = android.os.Build.VERSION.RELEASE ?: "UNKNOWN"
        val device = context?.let { it.installationId } ?: "UNKNOWN"
        appInfo = ApCoreApiClient(sport!!, version, isOsVersion, device, debugMode)

        // Analytics is created once, on the first call that has a context, and later calls keep
        // that instance.
        if (analytics == null) {
            if (context != null) {
                analytics = FirebaseAnalytics.getInstance(context)
            }
        }
        // Braze
        if (context != null) {
            // Unlike analytics, this block runs on every call that has a context and replaces the
            // stored braze reference.
            val braze = Braze.getInstance(context)
            braze.subscribeToSessionUpdates { message ->
                onSessionChanged(braze, message)
            }
            this.braze = braze
        }
    }

    private fun onSessionChanged(braze: Braze, message: SessionStateChangedEvent) {
        // Other session event types are ignored, and nothing happens when there is no user or
        // email.
        if (message.eventType == SessionStateChangedEvent.ChangeType.SESSION_STARTED) {
            // On every session start, make sure Braze uses the current user
            AppConfig.user?.email?.let { braze.changeUser(it) }
        }
    }

    // When the build number is null, 0 or 15
    fun isBuildUnknown(context: Context): Boolean {
        val buildNumber = AppConfig.getBuildNumber(context)
        return buildNumber == null || buildNumber == 0 || buildNumber == 15
    }

    fun isBuildBefore(context: Context, currentBuildNum: Int): Boolean {
        // Last version was before this version
        val buildNumber = AppConfig.getBuildNumber(context)
        // A missing build number gives false, so an unknown build never counts as before; for
        // example, stored 40 and current 42 gives true.
        return (buildNumber != null && buildNumber < currentBuildNum)
    }

}
