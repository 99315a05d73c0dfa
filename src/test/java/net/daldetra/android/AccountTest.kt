package net.daldetra.android

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.bluelinelabs.conductor.Controller
import com.hikingproject.android.R
import net.daldetra.android.activity.MainActivity
import net.daldetra.android.controller.onboarding.APTermsAgreeController
import net.daldetra.android.controller.onboarding.OnboardingEmailController
import net.daldetra.android.controller.onboarding.OnboardingLocationController
import net.daldetra.android.controller.onboarding.OnboardingPasswordController
import net.daldetra.apcore.AppConfig
import net.daldetra.aputils.api.ApiClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.StandInServer
import timber.log.Timber

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    private lateinit var server: StandInServer

    @Before
    fun startServer() {
        server = StandInServer().start()
        ApiClient.serverUrl = server.url
        Timber.plant(object : Timber.Tree() {
            override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
                println("LOG $message ${t?.stackTraceToString()?.take(1500) ?: ""}")
            }
        })
    }

    @After
    fun stopServer() = server.stop()

    /** Runs the main looper until [done] holds or five seconds pass. */
    private fun waitFor(done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 5_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(20)
        }
        return false
    }

    private fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun top(activity: Activity): Controller? = Launcher.topController(activity)

    /** Every controller shown in [activity], its routers' and child routers' backstacks. */
    private fun shown(activity: Activity): List<Controller> {
        val found = mutableListOf<Controller>()
        fun walk(c: Controller) {
            found.add(c)
            c.childRouters.flatMap { it.backstack }.forEach { walk(it.controller()) }
        }
        Launcher.routerOf(activity)?.backstack?.forEach { walk(it.controller()) }
        return found
    }

    private inline fun <reified T : Controller> showing(activity: Activity): T? =
        shown(activity).lastOrNull { it is T && it.isAttached } as T?

    private fun signInEmail(welcome: Activity, email: String): Activity {
        click(welcome, R.id.emailButton)
        assertTrue(waitFor { top(welcome) is OnboardingEmailController })
        top(welcome)!!.view!!.findViewById<EditText>(R.id.emailText).setText(email)
        click(welcome, R.id.loginButton)
        assertTrue(waitFor { top(welcome) is OnboardingPasswordController })
        return welcome
    }

    @Test
    fun emailThenPasswordSignsInAndEndsOnTheMainScreen() {
        val welcome = Launcher.launch()
        signInEmail(welcome, "hiker@example.org")
        top(welcome)!!.view!!.findViewById<EditText>(R.id.passwordText).setText("trailpass")
        click(welcome, R.id.loginButton)
        // A first sign-in asks for the terms; the user is stored once they are agreed to.
        assertTrue(waitFor { showing<APTermsAgreeController>(welcome) != null })
        assertNull(AppConfig.user)
        click(welcome, R.id.agreeButton)
        assertEquals("hiker@example.org", AppConfig.user?.email)
        assertTrue(waitFor { top(welcome) is OnboardingLocationController })
        click(welcome, R.id.skipButton)
        val main = Launcher.follow(welcome)
        assertTrue(main is MainActivity)
    }
}
