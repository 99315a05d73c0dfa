/*
 * Drives the real app through an email sign-in and the start of a track recording, then checks
 * that Firebase Analytics logged a login event and a startedRecordingTrack event. Before anything
 * launches, the test grants the install-time permissions and binds the measurement service, so the
 * lazily created application finds both already in place. Each onboarding step waits for its
 * screen or button before acting, because clicks take effect only once the main looper runs. The
 * events are read back from the lines Analytics writes under the FA log tag, which is why that tag
 * is made loggable first.
 */
package net.daldetra.android

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.EditText
import androidx.test.platform.app.InstrumentationRegistry
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.measurement.AppMeasurementService
import com.hikingproject.android.R
import net.daldetra.android.controller.onboarding.OnboardingEmailController
import net.daldetra.android.controller.onboarding.OnboardingLocationController
import net.daldetra.android.controller.onboarding.OnboardingPasswordController
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowInstrumentation
import org.robolectric.shadows.ShadowLog

/**
 * Firebase Analytics, the real library, records the app's events. The host does two things that
 * Android does and Robolectric leaves out: it grants the normal permissions that Analytics checks
 * at install, before the app starts (so this class starts the app lazily), and it creates the
 * app's local measurement service when Analytics binds it.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class AnalyticsTest {
    @get:Rule val standIn = StandInServerRule()

    @Test
    fun anEmailSignInAndARecordingLogTheirEvents() {
        // Below VERBOSE the "Logging event" lines never reach ShadowLog, and the final waits would
        // time out.
        ShadowLog.setLoggable("FA", Log.VERBOSE)
        val instrumentation = Shadow.extract<ShadowInstrumentation>(InstrumentationRegistry.getInstrumentation())
        // grantPermissions is not public on ShadowInstrumentation, so it is reached by reflection;
        // it has to run before the application object exists, which the lazy application load
        // allows.
        ShadowInstrumentation::class.java.getDeclaredMethod("grantPermissions", Array<String>::class.java)
            .apply { isAccessible = true }.invoke(instrumentation, arrayOf(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE))
        val app = RuntimeEnvironment.getApplication()
        // Robolectric does not create a service when it is bound, so one AppMeasurementService is
        // built and created here and its binder is registered for this intent's component; a later
        // bindService for that component gets this binder.
        val measurement = Intent("com.google.android.gms.measurement.START").setClass(app, AppMeasurementService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindService(measurement.component,
            Robolectric.buildService(AppMeasurementService::class.java, measurement).create().get().onBind(measurement))
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)

        val welcome = Launcher.launch()
        click(welcome, R.id.emailButton)
        // The email and password screens are each awaited as the top controller before typing,
        // because the click that leads to them has not yet taken effect when click returns.
        waitFor { Launcher.topController(welcome) as? OnboardingEmailController }.view!!.findViewById<EditText>(R.id.emailText).setText("hiker@example.org")
        click(welcome, R.id.loginButton)
        waitFor { Launcher.topController(welcome) as? OnboardingPasswordController }.view!!.findViewById<EditText>(R.id.passwordText).setText("trailpass")
        click(welcome, R.id.loginButton)
        click(welcome, R.id.agreeButton)
        waitFor { logged("login") }

        waitFor { Launcher.topController(welcome) as? OnboardingLocationController }
        click(welcome, R.id.skipButton)
        // Skipping the location step ends onboarding; the recording tab is looked for in the
        // activity that Launcher.follow returns.
        val main = Launcher.follow(welcome)
        // The start button is searched for only after the main pager has been moved to page 2.
        main.findViewById<ViewPager>(R.id.main_view_pager).currentItem = 2
        waitFor { main.findViewById<View>(R.id.startButton) }.performClick()
        // logged matches the event name followed by a comma, so an event whose name merely starts
        // with startedRecordingTrack would not count; it turns false into null, the not-yet value
        // that these waitFor calls poll on.
        waitFor { logged("startedRecordingTrack") }
    }

    /**
     * Waits until a view with this id is in the activity, then clicks it, so a screen still in
     * transition is not missed.
     */
    private fun click(activity: Activity, id: Int) = waitFor { activity.findViewById<View>(id) }.performClick()

    /** Analytics' own record of an event the app logged. */
    private fun logged(event: String) = ShadowLog.getLogsForTag("FA").any { it.msg.startsWith("Logging event: origin=app,name=$event,") }.takeIf { it }
}
