/*
 * Sends app events to two optional sinks held by AppCore: an analytics object that takes named
 * events with Bundle parameters and user properties, and a Braze instance. Every call goes through
 * a null-safe chain, so when a sink has not been set the call does nothing and does not throw.
 * Login and sign-up do three things in a fixed order: log the analytics event, log a Braze custom
 * event tagged with the sport name, then tag the current Braze user with the project id. After
 * that they may switch the Braze user.
 */
package analytics

import android.os.Bundle
import com.braze.models.outgoing.BrazeProperties
import net.daldetra.apcore.AppCore
import net.daldetra.aputils.analytics.LocationAuthorization
import net.daldetra.aputils.analytics.LoggedInStatus
import org.json.JSONObject

object AnalyticsLogger {

    /**
     * Adds projectId to whichever Braze user is current at call time, both as an alias under the
     * "adventure_project_id" label and as a custom attribute with the same key. It does nothing if
     * Braze or its current user is null.
     */
    private fun setBrazeUserId(projectId: Long) {
        AppCore.braze?.currentUser?.apply {
            addAlias(projectId.toString(), "adventure_project_id")
            setCustomUserAttribute("adventure_project_id", projectId.toString())
        }
    }

    fun logClosedTrailConditionWizard() {
        AppCore.analytics?.logEvent("closedTrailConditionWizard", null)
    }

    fun logDeletedTrack() {
        AppCore.analytics?.logEvent("deletedTrack", null)
    }

    fun logFinishedRecordingTrack() {
        AppCore.analytics?.logEvent("finishedRecordingTrack", null)
    }

    /**
     * The analytics event only carries the method. The Braze event also carries the lowercased
     * sport name as "origin".
     */
    fun logLogin(method: String, projectId: Long, brazeId: String?) {
        val analytics = AppCore.analytics
        analytics?.logEvent("login", Bundle().apply {
            putString("method", method)
        })

        // The Braze event is skipped entirely when there is no sport or display name. For example,
        // a display name of "Trail Run" is sent as origin "trail run".
        AppCore.sport?.displayName?.lowercase()?.let {
            AppCore.braze?.logCustomEvent(
                "user_login",
                BrazeProperties(
                    JSONObject().put("origin", it)
                        .put("method", method)
                )
            )
        }
        // This runs before the optional user switch, so the alias and attribute are set on the
        // Braze user that was current on entry.
        setBrazeUserId(projectId)
        // A null brazeId leaves the current Braze user in place.
        brazeId?.let { changeBrazeUser(it) }
    }

    fun logPackageInstalled(packageId: Int, title: String) {
        AppCore.analytics?.logEvent("package_installed", Bundle().apply {
            putInt("package_id", packageId)
            putString("title", title)
        })
    }

    fun logPausedRecordingTrack() {
        AppCore.analytics?.logEvent("pausedRecordingTrack", null)
    }

    fun logResumedRecordingTrack() {
        AppCore.analytics?.logEvent("resumedRecordingTrack", null)
    }

    fun logSavedTrack() {
        AppCore.analytics?.logEvent("savedTrack", null)
    }

    /**
     * The list is copied into an int array for the Bundle. An empty list is sent as an empty
     * array, not omitted.
     */
    fun logSavedTrailConditions(trailIds: List<Int>) {
        AppCore.analytics?.logEvent("savedTrailConditionsFromWizard", Bundle().apply {
            putIntArray("trailIds", trailIds.toIntArray())
        })
    }

    /**
     * This follows the same steps and order as logLogin, using the event names "sign_up" and
     * "user_signup".
     */
    fun logSignUp(method: String, projectId: Long, brazeId: String?) {
        AppCore.analytics?.logEvent("sign_up", Bundle().apply {
            putString("method", method)
        })

        AppCore.sport?.displayName?.lowercase()?.let {
            AppCore.braze?.logCustomEvent(
                "user_signup",
                BrazeProperties(
                    JSONObject().put("origin", it)
                        .put("method", method)
                )
            )
        }
        setBrazeUserId(projectId)
        brazeId?.let { changeBrazeUser(it) }
    }

    fun logStartedRecordingTrack() {
        AppCore.analytics?.logEvent("startedRecordingTrack", null)
    }

    fun logTappedAddTrailHelp() {
        AppCore.analytics?.logEvent("tappedAddTrailHelp", null)
    }

    fun logTappedHelpCenter() {
        AppCore.analytics?.logEvent("tappedHelpCenter", null)
    }

    fun logTappedRateApp() {
        AppCore.analytics?.logEvent("tappedRateApp", null)
    }

    fun logTappedTakeSurvey() {
        AppCore.analytics?.logEvent("tappedTakeSurvey", null)
    }

    fun logTappedViewTrailInOnx(origin: String) {
        AppCore.analytics?.logEvent("tappedViewTrailInOnx", Bundle().apply {
            putString("origin", origin)
        })
    }

    fun logViewedTrack() {
        AppCore.analytics?.logEvent("viewedTrack", null)
    }

    fun changeBrazeUser(onxId: String) {
        AppCore.braze?.changeUser(onxId)
    }

    fun setAnalyticsUserId(userId: String) {
        AppCore.analytics?.setUserId(userId)
    }

    /**
     * The enum constant's name is stored as the user property value, so renaming a constant
     * changes the reported value.
     */
    fun logLocationAuthorization(authorization: LocationAuthorization) {
        AppCore.analytics?.setUserProperty("location_authorization", authorization.name)
    }

    fun logLoggedInStatus( status: LoggedInStatus) {
        AppCore.analytics?.setUserProperty("logged_in_status", status.name)
    }
}
