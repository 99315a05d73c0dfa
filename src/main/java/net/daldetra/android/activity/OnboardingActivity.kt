/*
 * Entry screen for users who are not logged in. A logged-in user is sent on to MainActivity at
 * once; otherwise a Conductor router shows the onboarding controllers inside a modal container,
 * and analytics is reset to the logged-out state. Back presses and activity results are forwarded
 * to the router.
 */
package net.daldetra.android.activity

import android.content.Intent
import android.os.Bundle
import analytics.AnalyticsLogger
import app.permission.PermissionRequestActivity
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.hikingproject.android.R
import net.daldetra.android.controller.ModalContainerController
import net.daldetra.android.controller.onboarding.OnboardingContainerController
import net.daldetra.apcore.AppConfig
import net.daldetra.aputils.api.ActivityResultStarter
import net.daldetra.aputils.analytics.LoggedInStatus

class OnboardingActivity : PermissionRequestActivity(), ActivityResultStarter {

    lateinit var router: Router

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Controllers launched for results from onboarding receive them only through this call.
        router.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        if (!router.handleBack()) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (AppConfig.user != null) {
           // A logged-in user goes straight to the main screen
            MainActivity.start(sourceActivity = this)
            // Returning here skips setContentView and the router setup, so router stays
            // uninitialised; start() has already finished this activity.
            return
        }

        setContentView(R.layout.activity_onboarding)
        router = com.bluelinelabs.conductor.Conductor.attachRouter(this, findViewById(R.id.controller_container), savedInstanceState)
        if (!router.hasRootController()) {
            // The root is only pushed when router.hasRootController() is false. savedInstanceState is also handed
            // to the onboarding controller.
            router.setRoot(RouterTransaction.with(ModalContainerController(OnboardingContainerController(savedInstanceState))))
        }

        // No user is logged in here, so reset the analytics user
        val analyticsLogger = AnalyticsLogger
        // Runs on every creation once the router is set up, including recreation after a
        // configuration change.
        analyticsLogger.logLoggedInStatus(LoggedInStatus.NotLoggedIn)
        analyticsLogger.setAnalyticsUserId("")
    }
}
