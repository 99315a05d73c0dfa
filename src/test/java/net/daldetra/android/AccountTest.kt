/*
 * Robolectric tests that drive the onboarding, sign-in and account screens through real clicks
 * against the rule's server. They check what AppConfig stores and which screens or intents follow.
 * Helpers idle the main looper until a condition holds and walk Conductor router backstacks, child
 * routers included, to find attached controllers by type. The partner tests replay AppAuth's
 * browser round trip by hand: they post the provider's form over HTTPS, feed the redirect through
 * AppAuth's activities and hand their result back to the welcome activity. Process-wide settings
 * the tests change are restored after each test.
 */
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
import net.daldetra.android.controller.base.AccountExistsDialogController
import net.daldetra.android.controller.base.MessageDialogController
import net.daldetra.android.controller.onboarding.OnboardingEmailController
import net.daldetra.android.controller.onboarding.OnboardingLocationController
import net.daldetra.android.controller.onboarding.OnboardingPasswordController
import net.daldetra.apcore.AppConfig
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.openDataRealm
import net.daldetra.aputils.api.ApiClient
import android.content.Intent
import app.webview.BrowserUrl
import com.google.android.material.tabs.TabLayout
import net.daldetra.android.controller.account.AboutController
import net.daldetra.android.controller.RateAppEvent
import org.greenrobot.eventbus.EventBus
import net.daldetra.android.controller.account.LoggedInProfileController
import net.daldetra.android.controller.base.RenameTrackDialogController
import net.daldetra.android.controller.onboarding.OnboardingMainController
import app.model.LogEntry
import java.util.Date
import net.daldetra.apcore.models.UserItemStatus
import net.daldetra.android.controller.misc.MapKeyController
import net.daldetra.android.controller.misc.RateAppController
import net.daldetra.aputils.api.OnxUser
import org.robolectric.RuntimeEnvironment
import com.afollestad.materialdialogs.MaterialDialog
import org.robolectric.shadows.ShadowDialog
import android.Manifest
import android.content.pm.PackageManager
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import net.daldetra.apcore.RemoteConfigDefaults
import net.daldetra.apcore.analytics.RemoteConfigManager
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.content.pm.Signature
import android.net.Uri
import com.facebook.AccessToken
import com.facebook.login.LoginManager
import java.net.HttpURLConnection
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import net.openid.appauth.AuthorizationManagementActivity
import net.openid.appauth.RedirectUriReceiverActivity
import org.json.JSONObject
import org.robolectric.Robolectric
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * JUnit can see the rule only through a getter, hence the getter target; JUnit builds a new
     * test instance, and with it a new rule, for every test.
     */
    @get:Rule val standIn = StandInServerRule()
    private val server get() = standIn.server

    /**
     * Read when the instance is built, before any test swaps the factory, so stopServer can put
     * the original back.
     */
    private val httpsBefore = HttpsURLConnection.getDefaultSSLSocketFactory()

    @After
    fun stopServer() {
        // These settings are process-wide and outlive a test: restoring the OAuth config URL, the
        // default SSL factory, the Facebook device account and the Remote Config defaults keeps
        // one test's setup from leaking into the next.
        ApiClient.oauthConfigUrl = System.getProperty("oauth.configUrl")
        HttpsURLConnection.setDefaultSSLSocketFactory(httpsBefore)
        LoginManager.getInstance().setDeviceAccount(null, null)
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(RemoteConfigDefaults.defaults)
    }

    /** Runs the main looper until [done] holds or five seconds pass. */
    private fun waitFor(done: () -> Boolean): Boolean {
        // Work posted to the main looper runs only when the test idles it, so each try drains the
        // looper before checking; a false result after the timeout makes the caller's assertTrue
        // fail.
        val end = System.currentTimeMillis() + 5_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            // Gives background threads time to post their results before the next drain.
            Thread.sleep(20)
        }
        return false
    }

    private fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        // Runs whatever the click posted, such as a controller push, before the caller inspects
        // the screen.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun top(activity: Activity): Controller? = Launcher.topController(activity)

    /** Every controller shown in [activity], its routers' and child routers' backstacks. */
    private fun shown(activity: Activity): List<Controller> {
        // Depth first: each controller comes before the controllers in its child routers, and each
        // backstack is read from bottom to top.
        val found = mutableListOf<Controller>()
        fun walk(c: Controller) {
            found.add(c)
            c.childRouters.flatMap { it.backstack }.forEach { walk(it.controller()) }
        }
        // An activity with no router yet gives an empty list instead of failing.
        Launcher.routerOf(activity)?.backstack?.forEach { walk(it.controller()) }
        return found
    }

    /**
     * Returns the last attached match in walk order, so a screen pushed later or nested deeper
     * wins, and detached screens lower on the stack are ignored; null when no match is attached.
     */
    private inline fun <reified T : Controller> showing(activity: Activity): T? =
        shown(activity).lastOrNull { it is T && it.isAttached } as T?

    private fun signInEmail(welcome: Activity, email: String) {
        // Types the address on the email screen and asks to log in; a known address must lead to
        // the password screen.
        click(welcome, R.id.emailButton)
        assertTrue(waitFor { top(welcome) is OnboardingEmailController })
        top(welcome)!!.view!!.findViewById<EditText>(R.id.emailText).setText(email)
        click(welcome, R.id.loginButton)
        assertTrue(waitFor { top(welcome) is OnboardingPasswordController })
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
        // The skip leaves onboarding, and the activity that follows must be MainActivity.
        val main = Launcher.follow(welcome)
        assertTrue(main is MainActivity)
        // The Account tab then shows the profile of the user who just signed in.
        accountTab(main)
        assertTrue(waitFor { showing<LoggedInProfileController>(main) != null })
    }

    private val app get() = RuntimeEnvironment.getApplication()

    /** A stored, signed-in user who agreed to the terms, launched straight onto the main screen. */
    private fun signedInMain(): Activity {
        // A stored user who accepted the terms, plus a terms-agreed version, lets the launch skip
        // onboarding, as the assertion below checks.
        AppConfig.setBuildNumber(app, 191)
        // Positional arguments: no avatar, not an administrator, memberSince and points zero,
        // termsAccepted true, onxId null; the id and email match the server account that the
        // partner test also expects.
        AppConfig.user = OnxUser(9001L, "hiker@example.org", "Robin", "Hale", null, false, 0L, 0, true, null)
        AppConfig.termsAgreedVersion = "24.26.0"
        val main = Launcher.launch()
        assertTrue(main is MainActivity)
        return main
    }

    private fun accountTab(main: Activity) {
        // Index 4 is the tab these tests treat as Account; idling lets the switch show its page.
        main.findViewById<TabLayout>(R.id.main_tab_layout).getTabAt(4)!!.select()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Clicks [id] on the About page of the Account tab, then waits for the screen it pushes. */
    private inline fun <reified T : Controller> openFromAbout(main: Activity, id: Int): T {
        accountTab(main)
        showing<AboutController>(main)!!.view!!.findViewById<View>(id).performClick()
        assertTrue(waitFor { showing<T>(main) != null })
        return showing<T>(main)!!
    }

    @Test
    fun aboutPageLinksOpenTheirScreens() {
        val main = signedInMain()
        // Two classes are named AboutController: the Account tab's page is the imported one, and
        // its about button opens the one in the misc package, hence the full name here.
        openFromAbout<net.daldetra.android.controller.misc.AboutController>(main, R.id.aboutButton)
        openFromAbout<RateAppController>(main, R.id.appFeedbackButton)
        openFromAbout<MapKeyController>(main, R.id.helpfulTipsButton)
        val terms = openFromAbout<BrowserUrl>(main, R.id.termsButton)
        assertEquals(main.getString(R.string.terms_of_use_url), shadowOf(terms.webView).lastLoadedUrl)
        terms.close()
        val privacy = openFromAbout<BrowserUrl>(main, R.id.privacyButton)
        assertEquals(main.getString(R.string.privacy_policy_url), shadowOf(privacy.webView).lastLoadedUrl)
    }

    @Test
    fun rateAppEventShowsTheRateScreenWhoseButtonsOpenTheStoreTheMappingPageAndTheHelpCentre() {
        val main = signedInMain()
        // The trail detail's banner posts RateAppEvent: the Account tab's About page shows the rate screen.
        EventBus.getDefault().post(RateAppEvent())
        assertTrue(waitFor { showing<RateAppController>(main) != null })
        // Showing the rate screen also selects index 4, the Account tab.
        assertEquals(4, main.findViewById<TabLayout>(R.id.main_tab_layout).selectedTabPosition)
        val rate = showing<RateAppController>(main)!!.view!!
        // Each button maps to the URL its ACTION_VIEW intent must carry: the app's store page, the
        // sport site's mapping page and the contact page.
        val pages = mapOf(
            R.id.rateButton to AppCore.app!!.storeUrl,
            R.id.addButton to "${AppCore.sport!!.baseUrl}/mapping",
            R.id.feedbackButton to AppCore.app!!.contactUrl,
        )
        for ((id, url) in pages) {
            rate.findViewById<View>(id).performClick()
            // nextStartedActivity removes the intent it returns, so each pass sees only the intent
            // its own click started.
            val started = shadowOf(main).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, started.action)
            assertEquals(url, started.dataString)
        }
    }

    @Test
    fun profileListsTheTracksDeletesOneAndLogsOut() {
        // Two tracks are stored before launch, the second with the later date.
        AppCore.openDataRealm().use { realm ->
            realm.beginTransaction()
            realm.copyToRealm(LogEntry().apply { id = 1; title = "Morning loop"; date = Date(1_000_000) })
            realm.copyToRealm(LogEntry().apply { id = 2; title = "Ridge walk"; date = Date(2_000_000) })
            realm.commitTransaction()
        }
        val main = signedInMain()
        accountTab(main)
        assertTrue(waitFor { showing<LoggedInProfileController>(main) != null })
        val profile = showing<LoggedInProfileController>(main)!!
        assertEquals("Robin Hale", profile.nameText.text.toString())
        val list = profile.tracksRecyclerView
        assertTrue(waitFor { list.adapter!!.itemCount == 2 })
        // Without a measure and a layout the RecyclerView binds no view holders, and the position
        // lookup returns null.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        // Position 0 holds the later-dated entry, so the list is newest first.
        val newest = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Ridge walk", newest.findViewById<TextView>(R.id.titleTextView).text.toString())

        // The rename dialog's first edit text takes the new title and its first button confirms
        // it.
        newest.findViewById<View>(R.id.renameButton).performClick()
        assertTrue(waitFor { showing<RenameTrackDialogController>(main) != null })
        val rename = showing<RenameTrackDialogController>(main)!!
        rename.firstEditText.setText("Ridge walk east")
        rename.firstButton.performClick()
        assertTrue(waitFor { list.adapter!!.itemCount == 2 })
        // Laid out again so the rebound holder shows the new title.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        val renamed = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Ridge walk east", renamed.findViewById<TextView>(R.id.titleTextView).text.toString())

        renamed.findViewById<View>(R.id.deleteButton).performClick()
        assertTrue(waitFor { list.adapter!!.itemCount == 1 })
        // Deleted rows stay stored, marked PendingDelete; finding the pre-rename title among them
        // shows that the rename also left its old row marked this way.
        AppCore.openDataRealm().use { realm ->
            val titles = realm.where(LogEntry::class.java).equalTo("rawStatus", UserItemStatus.PendingDelete.value).findAll().map { it.title }
            assertEquals(setOf("Ridge walk", "Ridge walk east"), titles.toSet())
        }

        profile.logOutButton.performClick()
        // The click clears the stored user at once, before any idling; the profile then goes away
        // and the onboarding screen returns.
        assertNull(AppConfig.user)
        assertTrue(waitFor { showing<LoggedInProfileController>(main) == null })
        assertTrue(showing<OnboardingMainController>(main)!!.emailButton.isShown)
    }

    /**
     * Text of the most recent dialog, which these tests expect to be a MaterialDialog carrying the
     * message under test.
     */
    private fun shownMessage(): String =
        (ShadowDialog.getLatestDialog() as MaterialDialog).contentView!!.text.toString()

    @Test
    fun wrongPasswordShowsTheServersMessageAndSignsNobodyIn() {
        val welcome = Launcher.launch()
        signInEmail(welcome, "hiker@example.org")
        // The server rejects this password: its message is shown word for word, nothing is stored
        // and the password screen stays on top.
        top(welcome)!!.view!!.findViewById<EditText>(R.id.passwordText).setText("wrong")
        click(welcome, R.id.loginButton)
        assertTrue(waitFor { ShadowDialog.getLatestDialog()?.isShowing == true })
        assertEquals("The password is not correct", shownMessage())
        assertNull(AppConfig.user)
        assertTrue(top(welcome) is OnboardingPasswordController)
    }

    @Test
    fun facebookSignInThatFailsShowsTheLoginError() {
        val welcome = Launcher.launch()
        // No Facebook device account is set here, so the login fails with the app's generic login
        // error.
        click(welcome, R.id.facebookButton)
        assertTrue(waitFor { ShadowDialog.getLatestDialog()?.isShowing == true })
        assertEquals("An error occurred while logging in", shownMessage())
        assertNull(AppConfig.user)
        assertTrue(top(welcome) is OnboardingMainController)
    }

    @Test
    fun locationStepAsksForFineLocationAndGoesOnToTheMainScreenWhenGranted() {
        val welcome = Launcher.launch()
        // Skipping sign-in starts the activity that holds the location step.
        click(welcome, R.id.skipButton)
        val location = Launcher.follow(welcome)
        assertTrue(top(location) is OnboardingLocationController)
        click(location, R.id.locationButton)
        // Robolectric records the permission request, and only fine location may have been asked
        // for.
        val asked = shadowOf(location).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), asked.requestedPermissions.toList())
        // Robolectric delivers no permission result itself, so the test grants the permission and
        // then calls the result callback with the recorded request code.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        location.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(MainActivity::class.java.name, shadowOf(location).nextStartedActivity.component!!.className)
    }

    @Test
    fun partnerSignInIsOfferedOnlyWhenRemoteConfigShowsIt() {
        val plain = Launcher.launch()
        assertEquals(View.GONE, plain.findViewById<View>(R.id.onxButton).visibility)

        // Only an activity launched after the override shows the button; stopServer restores the
        // defaults afterwards.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(RemoteConfigDefaults.defaults + ("showOnxLogin" to true))
        val offered = Launcher.launch()
        assertEquals(View.VISIBLE, offered.findViewById<View>(R.id.onxButton).visibility)
    }

    @Test
    fun unknownEmailGoesToWebSignUpAndForgotPasswordOpensTheResetPage() {
        val welcome = Launcher.launch()
        click(welcome, R.id.emailButton)
        assertTrue(waitFor { top(welcome) is OnboardingEmailController })
        // The help button opens the site's reset-password page before any email is entered.
        click(welcome, R.id.passwordHelpButton)
        assertEquals(welcome.getString(R.string.website_url) + "/auth/login?showResetPassword=true",
            shadowOf(welcome).nextStartedActivity.dataString)

        top(welcome)!!.view!!.findViewById<EditText>(R.id.emailText).setText("newcomer@example.org")
        // An address the server doesn't know sends the user to web sign-up instead of the password
        // step.
        click(welcome, R.id.loginButton)
        var started: Intent? = null
        // The intent is captured inside the condition because nextStartedActivity consumes it, and
        // it appears only after the server answers.
        assertTrue(waitFor { started = shadowOf(welcome).nextStartedActivity; started != null })
        assertEquals(Intent.ACTION_VIEW, started!!.action)
        assertEquals(welcome.getString(R.string.account_signup_url, AppCore.sport!!.urlName), started!!.dataString)
        assertNull(AppConfig.user)
    }

    @Test
    fun facebookSignInWithTheDevicesAccountEndsSignedInOnTheMainScreen() {
        // The first server account with a Facebook token; the device account carries that token
        // and id, plus a profile with the same email and names.
        val account = server.data.accounts.first { it.fbToken != null }
        LoginManager.getInstance().setDeviceAccount(AccessToken(account.fbToken, "app", account.fbId),
            JSONObject().put("id", account.fbId).put("email", account.email)
                .put("first_name", account.firstName).put("last_name", account.lastName))
        val welcome = Launcher.launch()
        click(welcome, R.id.facebookButton)
        assertTrue(waitFor { showing<APTermsAgreeController>(welcome) != null })
        click(welcome, R.id.agreeButton)
        // The stored user is that server account, matched by id.
        assertEquals(account.id, AppConfig.user?.id)
        assertTrue(waitFor { top(welcome) is OnboardingLocationController })
        click(welcome, R.id.skipButton)
        assertTrue(Launcher.follow(welcome) is MainActivity)
    }

    @Test
    fun facebookTokenTheServerDoesNotKnowShowsItsMessageAndSignsNobodyIn() {
        // A token the server has no account for: its message is shown, and the welcome screen
        // stays on top.
        LoginManager.getInstance().setDeviceAccount(AccessToken("fb-token-unknown", "app", "fb-6001"),
            JSONObject().put("id", "fb-6001").put("email", "stranger@example.org").put("first_name", "Lee").put("last_name", "Moss"))
        val welcome = Launcher.launch()
        click(welcome, R.id.facebookButton)
        assertTrue(waitFor { ShadowDialog.getLatestDialog()?.isShowing == true })
        assertEquals("Your Facebook login could not be verified", shownMessage())
        assertNull(AppConfig.user)
        assertTrue(top(welcome) is OnboardingMainController)
    }

    /** A browser app on the device, as AppAuth looks for one. */
    private fun installBrowser() {
        // AppAuth looks for a package that resolves a browsable http VIEW intent, so one is
        // registered with its package info and an activity that accepts http and https.
        val pm = shadowOf(app.packageManager)
        pm.installPackage(PackageInfo().apply { packageName = "org.example.browser"; signatures = arrayOf(Signature("0102")) })
        val view = Intent(Intent.ACTION_VIEW, Uri.fromParts("http", "", null)).addCategory(Intent.CATEGORY_BROWSABLE)
        pm.addResolveInfoForIntent(view, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "org.example.browser"; name = "org.example.browser.Browser" }
            filter = IntentFilter(Intent.ACTION_VIEW).apply {
                addCategory(Intent.CATEGORY_BROWSABLE); addDataScheme("http"); addDataScheme("https")
            }
        })
    }

    /** The browser's part: the provider's sign-in page at [page] sent with [email] and [password]; gives the redirect. */
    private fun signInOnProviderPage(page: Uri, email: String, password: String): String {
        val form = page.encodedQuery + "&email=" + Uri.encode(email) + "&password=" + Uri.encode(password)
        val post = URL(page.buildUpon().clearQuery().build().toString()).openConnection() as HttpURLConnection
        // The redirect targets the app's redirect URI, which only AppAuth's receiver handles, so
        // it is read from the 302's Location header instead of being followed.
        post.instanceFollowRedirects = false
        post.doOutput = true
        post.outputStream.use { it.write(form.toByteArray()) }
        assertEquals(302, post.responseCode)
        return post.getHeaderField("Location")
    }

    /** Remote Config offers the partner sign-in; the device reaches its provider and has a browser. */
    private fun offerPartnerSignIn() {
        // Touching the manager first makes its one-time setting of defaults happen now, so it
        // cannot later replace the override below.
        RemoteConfigManager.instance // sets the app's defaults once
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(RemoteConfigDefaults.defaults + ("showOnxLogin" to true))
        // Points the OAuth configuration at the server and trusts its HTTPS certificate;
        // stopServer undoes both.
        ApiClient.oauthConfigUrl = server.oauthConfigUrl
        HttpsURLConnection.setDefaultSSLSocketFactory(server.trust.socketFactory)
        installBrowser()
    }

    /** Clicks the partner sign-in and signs in as [email] on the provider's page, as the user would in the browser. */
    private fun signInWithPartner(welcome: Activity, email: String) {
        // The click starts AppAuth's management activity for a result; waitFor polls until the
        // started intent is that activity.
        click(welcome, R.id.onxButton)
        var started: Intent? = null
        assertTrue(waitFor {
            started = shadowOf(welcome).nextStartedActivity
            started?.component?.className == AuthorizationManagementActivity::class.java.name
        })
        // AppAuth's activity opens the browser; the provider's redirect comes back through AppAuth's receiver.
        val auth = Robolectric.buildActivity(AuthorizationManagementActivity::class.java, started!!).setup()
        // setup runs the management activity, which starts the browser on the provider's page;
        // that page's URI is then signed in over HTTP.
        val redirect = signInOnProviderPage(shadowOf(auth.get()).nextStartedActivity.data!!, email, "partnerpass")
        // The redirect reaches the receiver activity as a VIEW intent, and the receiver starts an
        // intent back to the management activity.
        val receiver = Robolectric.buildActivity(RedirectUriReceiverActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(redirect))).create()
        // That intent reaches the management activity through pause, newIntent and resume, after
        // which it has its result.
        auth.pause().newIntent(shadowOf(receiver.get()).nextStartedActivity).resume()
        // The welcome activity gets that result for the intent it started, as if the browser had
        // returned.
        shadowOf(welcome).receiveResult(started!!, shadowOf(auth.get()).resultCode, shadowOf(auth.get()).resultIntent)
    }

    @Test
    fun partnerSignInThroughTheProvidersPageEndsSignedInOnTheMainScreen() {
        offerPartnerSignIn()
        val welcome = Launcher.launch()
        signInWithPartner(welcome, "partner@example.org")
        // A first partner sign-in asks for the terms, as the email path does, and the stored user
        // has the partner email.
        assertTrue(waitFor { showing<APTermsAgreeController>(welcome) != null })
        click(welcome, R.id.agreeButton)
        assertEquals("partner@example.org", AppConfig.user?.email)
        assertTrue(waitFor { top(welcome) is OnboardingLocationController })
        click(welcome, R.id.skipButton)
        assertTrue(Launcher.follow(welcome) is MainActivity)
    }

    @Test
    fun partnerSignInForAnEmailWithAnAccountAsksForItsPasswordThenConnectsIt() {
        offerPartnerSignIn()
        val welcome = Launcher.launch()
        signInWithPartner(welcome, "hiker@example.org")
        // An existing account with the same email makes the app ask before anything is stored.
        assertTrue(waitFor { showing<AccountExistsDialogController>(welcome) != null })
        assertNull(AppConfig.user)
        // The first button goes on to the password step for that account.
        showing<AccountExistsDialogController>(welcome)!!.firstButton.performClick()
        assertTrue(waitFor { top(welcome) is OnboardingPasswordController })
        top(welcome)!!.view!!.findViewById<EditText>(R.id.passwordText).setText("trailpass")
        click(welcome, R.id.loginButton)
        // The stashed partner credentials are connected to the account, which the app confirms over the terms.
        assertTrue(waitFor { showing<MessageDialogController>(welcome) != null })
        // The server's account for that email now carries the partner id, before the terms are
        // agreed to.
        assertEquals("onx-7001", server.data.accounts.first { it.id == 9001L }.onxId)
        showing<MessageDialogController>(welcome)!!.closeButton.performClick()
        assertTrue(waitFor { showing<APTermsAgreeController>(welcome) != null })
        click(welcome, R.id.agreeButton)
        // The stored user is the existing account, not a new one.
        assertEquals(9001L, AppConfig.user?.id)
    }
}
