/*
 * Runs the location step of onboarding: it shows a blurb naming the sport and app and asks for
 * fine location permission through the hosting activity. It moves on to the main activity on
 * grant, denial or skip. A one-shot AppConfig.showOnboarding flag, read and then cleared when the
 * view is bound, decides whether the screen is shown or passed straight through.
 */
package net.daldetra.android.controller.onboarding

import app.permission.PermissionRequestActivity
import android.Manifest
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.hikingproject.android.R
import analytics.AnalyticsLogger
import net.daldetra.android.APScreen
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.AppConfig
import net.daldetra.aputils.analytics.LocationAuthorization
import oc.PhotoMenu

class OnboardingLocationController(savedInstanceState : Bundle? = null) : BaseOnboardingController(savedInstanceState) {

    // region Views

    private lateinit var locationButton : Button
    lateinit var skipButton : Button
    private lateinit var locationBlurb : TextView

    // endregion

    // region Lifecycle

    override val screen: PhotoMenu
        get() = APScreen.OnboardingLocation

    override fun onViewBound(view: View) {
        super.onViewBound(view)
        // The flag is read before it is cleared. On a first run it is true, the screen stays and
        // the flag becomes false; any later binding finds false and goes straight on to the main
        // activity.
        if (!AppConfig.showOnboarding) {
            continueOnboarding()
        }
        AppConfig.showOnboarding = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = inflater.inflate(R.layout.controller_onboarding_location, container, false)

        locationBlurb = view.findViewById<TextView>(R.id.bodyTextView)
        val appName = AppCore.appContext?.getString(R.string.app_name)
        // If AppCore.appContext is null the blurb text is null, and AppCore.sport must be non-null
        // or this line throws.
        val text = AppCore.appContext?.getString(R.string.onboarding_location_blurb, AppCore.sport!!.displayName, appName)
        locationBlurb.text = text

        locationButton = view.findViewById(R.id.locationButton)
        locationButton.setOnClickListener { onLocationButtonClicked(it) }

        skipButton = view.findViewById(R.id.skipButton)
        skipButton.setOnClickListener { onSkipClicked(it) }
        
        return view
    }

    // endregion Lifecycle

    // region Button Clicks

    private fun onLocationButtonClicked(view: View) {
        // A tap does nothing when the host activity does not implement PermissionRequestActivity.
        if (activity is PermissionRequestActivity) {
            (activity as PermissionRequestActivity).requestPermission(Manifest.permission.ACCESS_FINE_LOCATION) { granted ->
                continueOnboarding()
                // Onboarding has already moved on at this point whatever the answer; the result
                // only decides which authorization value is logged.
                val authorization  = if (granted) {LocationAuthorization.Authorized} else {LocationAuthorization.NotAuthorized}
                AnalyticsLogger.logLocationAuthorization(authorization)
            }
        }
    }

    private fun onSkipClicked(view: View) {
        continueOnboarding()
    }

    // endregion Button Clicks

    /**
     * Location is the last onboarding step, so the main screen comes next.
     */
    private fun continueOnboarding() {
        startMainActivity()
    }
}
