/*
 * Runs the sign-in part of onboarding for controllers that extend this class. An OAuth
 * authenticator is built lazily from the current activity, and a login is started under request
 * code 79. The returned intent is parsed and handed to that authenticator, whose callback runs the
 * server login off the main thread. A successful login goes through handleLoggedIn, which links
 * any credentials stashed in the companion object, asks for terms agreement when none is recorded,
 * stores the user in AppConfig and then moves on while logging analytics. Failures hide the
 * progress view and show an error dialog or call an account-exists handler.
 */
package net.daldetra.android.controller.onboarding

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import analytics.AnalyticsLogger
import com.bluelinelabs.conductor.RouterTransaction
import com.hikingproject.android.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.daldetra.android.activity.MainActivity
import net.daldetra.android.activity.OnboardingActivity
import net.daldetra.android.controller.LoggedInEvent
import net.daldetra.android.controller.account.LoggedInProfileController
import net.daldetra.android.controller.base.BaseController
import net.daldetra.android.controller.base.MessageDialogController
import net.daldetra.android.controller.base.showErrorDialog
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.AppConfig
import net.daldetra.apcore.analytics.LoginMethod
import net.daldetra.aputils.analytics.LoggedInStatus
import net.daldetra.aputils.api.ActivityResultStarter
import net.daldetra.aputils.api.ApiError
import net.daldetra.aputils.api.OnxAuthenticator
import net.daldetra.aputils.api.OnxAuthenticatorImpl
import net.daldetra.aputils.api.OnxCredentials
import net.daldetra.aputils.api.OnxUser
import net.openid.appauth.AuthorizationException
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.EndSessionResponse

abstract class BaseOnboardingController(savedInstanceState: Bundle?) : BaseController(savedInstanceState) {
    /**
     * Assigned from outside this class; while it is null, showProgress changes nothing.
     */
    var progressView: FrameLayout? = null
    /**
     * Cached by getAuthenticator and shut down and cleared by onDetach and updateActivity, so it
     * is rebuilt against the current activity.
     */
    private var authenticator: OnxAuthenticator? = null

    val isInMainActivity: Boolean
        get() = activity is MainActivity

    val isInOnboardingActivity: Boolean
        get() = activity is OnboardingActivity

    /**
     * The authenticator is created lazily and cached. When activity is null, nothing is cached, so a
     * later call tries again.
     */
    fun getAuthenticator(): OnxAuthenticator? {
        var curAuthenticator = authenticator
        if (curAuthenticator == null) {
            curAuthenticator = activity?.let {
                OnxAuthenticatorImpl(it, this, "hikingproject")
            }
            authenticator = curAuthenticator
        }
        return curAuthenticator
    }

    /**
     * Connects the stashed pending oauth credentials, if any, to the given user
     *
     * @return true if the account was connected
     */
    private fun linkPendingAccount(user: OnxUser): Boolean {
        // Reads the stash shared by every instance and clears it before connecting, so the
        // credentials are tried at most once, even when connecting throws.
        val pendingCredentials = BaseOnboardingController.pendingCredentials ?: return false

        BaseOnboardingController.pendingCredentials = null

        return try {
            AppCore.appInfo?.connectAccount(pendingCredentials.accessToken(), user)
            showConnectOnxSuccess()
            true
        } catch (e: Exception) {
            timber.log.Timber.e(e, "Error logging in")
            // An "account already connected" message still counts as success: the success dialog
            // is shown and true is returned, so the login is logged as ONX.
            if (e.message == "account already connected") {
                showConnectOnxSuccess()
                true
            } else {
                false
            }
        }
    }

    fun handleLoggedIn(user: OnxUser, loginMethod: LoginMethod) {
        val linkedRegularAccount = linkPendingAccount(user)
        // Log the login method as onx if a pending account was linked
        val loginMethodToLog = if (linkedRegularAccount) LoginMethod.ONX else loginMethod

        val prefs = AppConfig
        // Web accounts get "web" as their agreed version, so the check below skips the terms
        // dialog for them.
        if (prefs.termsAgreedVersion.isNullOrEmpty() && user.isWebAccount) {
            prefs.termsAgreedVersion = "web"
        }

        // On this path the user and the terms version are written to AppConfig only inside the
        // agree callback, so nothing is saved until that callback runs.
        if (prefs.termsAgreedVersion.isNullOrEmpty()) {
            launch(Dispatchers.Main) {
                val agreeController = APTermsAgreeController(
                    activity?.getString(R.string.app_name).orEmpty(),
                    {
                        AppConfig.user = user
                        AppConfig.termsAgreedVersion = "24.26.0"
                        // proceedFromOnboardingMain reads AppConfig.user for analytics, so the
                        // user must already be stored before it runs, as here and at the else
                        // branch.
                        proceedFromOnboardingMain(loginMethodToLog)
                        org.greenrobot.eventbus.EventBus.getDefault().post(LoggedInEvent())
                    }
                )

                showProgress(false)
                showModal(agreeController)
            }
        } else {
            prefs.user = user

            // UI steps are posted to the main dispatcher, so this method works whichever thread
            // calls it.
            launch(Dispatchers.Main) {
                showProgress(false)
                proceedFromOnboardingMain(loginMethodToLog)
                org.greenrobot.eventbus.EventBus.getDefault().post(LoggedInEvent())
            }
        }
    }

    /**
     * Used as the error path from startOnxLogin and from the auth response handler, and it may be
     * called off the main thread.
     */
    fun handleOauthError(authException: AuthorizationException) {
        timber.log.Timber.e(authException, "Error authenticating with onx oauth")

        launch(Dispatchers.Main) {
            showProgress(false)
            showError(null)
        }
    }

    fun handleOauthResult(intent: Intent, accountExistsHandler: ((credentials: OnxCredentials) -> Unit)? = null) {
        try {
            val authorizationResponse = AuthorizationResponse.fromIntent(intent)
            EndSessionResponse.fromIntent(intent)
            val error = AuthorizationException.fromIntent(intent)

            // The authenticator is consulted only when the intent carries an authorization
            // response or an error; any other intent just hides the progress.
            if (authorizationResponse != null || error != null) {
                launch(Dispatchers.IO) {
                    val authenticator = getAuthenticator()

                    // When no authenticator exists (activity was null) or handleAuthResponse
                    // returns null, the result counts as not handled and the progress is hidden.
                    val handledInOauth = authenticator?.handleAuthResponse(
                        authorizationResponse,
                        error,
                        handler = { credentials, exception ->
                            if (credentials != null) {
                                // Runs on the handler's thread; runOnxLogin makes its server call
                                // there and returns to the UI thread through runOnUiThread.
                                runOnxLogin(credentials, accountExistsHandler)
                            } else if (exception != null) {
                                // These codes only hide the progress; any other shows an error
                                when (exception.code) {
                                    1, 1008 -> {
                                        showProgressMain(false)
                                    }
                                    else -> {
                                        handleOauthError(exception)
                                    }
                                }
                            }
                        }
                    ) != null

                    if (!handledInOauth) {
                        showProgressMain(false)
                    }
                }
            } else {
                showProgress(false)
            }
        } catch (ex: Exception) {
            // A failure while parsing the intent is logged together with the intent's data URI,
            // and only the progress is hidden.
            timber.log.Timber.e(ex, "Error processing new intent / deep link: ${intent.data}")
            showProgress(false)
        }
    }

    override fun onDetach(view: View) {
        super.onDetach(view)

        // After detaching, the next getAuthenticator call builds a fresh authenticator.
        authenticator?.shutdown()
        authenticator = null
    }

    fun startMainActivity() {
        activity?.let {
            MainActivity.start(it)
        }
    }

    fun proceedFromOnboardingMain(method: LoginMethod? = null) {
        // Navigation happens only inside the two known activities; in any other activity nothing
        // is pushed, but the analytics below still run when a user is stored.
        when {
            isInOnboardingActivity -> {
                if (AppConfig.showOnboarding) {
                    router.pushController(
                        RouterTransaction.with(OnboardingLocationController(null))
                            .pushChangeHandler(FadeChangeHandler())
                            .popChangeHandler(FadeChangeHandler())
                    )
                } else {
                    startMainActivity()
                }
            }
            isInMainActivity -> {
                showLoggedInProfile()
            }
        }

        AppConfig.user?.let {
            val logger = AnalyticsLogger

            logger.logLoggedInStatus(LoggedInStatus.LoggedIn)
            logger.setAnalyticsUserId(it.id.toString())

            // memberSince is multiplied by 1000, so it is taken as seconds; an account counts as
            // new within 60 s. Example: memberSince 1000 gives 1,000,000 ms, and at 1,030,000 ms
            // the difference of 30,000 is under 60,000, so the user is new.
            val isNewUser = (
                System.currentTimeMillis() - it.memberSince * 1000L
                ) < 60_000

            // Sign-up is logged only for new FACEBOOK or ONX users; other cases log a login. A
            // null method, as from showLoginPrompt, logs neither, though the status and user id
            // are still set.
            if ((method == LoginMethod.FACEBOOK || method == LoginMethod.ONX) && isNewUser) {
                logger.logSignUp(method.toString().lowercase(), it.id, it.email)
            } else if (method != null) {
                logger.logLogin(method.toString().lowercase(), it.id, it.email)
            }
        }
    }

    /**
     * Sign-in is skipped: the rest of onboarding goes on without a login.
     */
    fun showLoginPrompt() {
        proceedFromOnboardingMain()
    }

    /**
     * The authenticator was built on the former activity; the next getAuthenticator builds one on
     * the current one.
     */
    fun updateActivity(activity: Activity?) {
        // A null activity keeps the current authenticator.
        if (activity != null) {
            authenticator?.shutdown()
            authenticator = null
        }
    }

    fun showLoggedInProfile() {
        // Looks at the first backstack entry and pushes the profile unless that entry is already a
        // LoggedInProfileController; an empty or null backstack pushes nothing.
        router?.backstack?.firstOrNull()?.let { topTransaction ->
            if (topTransaction.controller() !is LoggedInProfileController) {
                router.pushController(RouterTransaction.with(LoggedInProfileController()).pushChangeHandler(FadeChangeHandler()).popChangeHandler(FadeChangeHandler()))
            }
        }
    }

    fun showError(errorMessage: String? = null, hideProgress: Boolean = false) {
        // A null message falls back to a generic login error text.
        showErrorDialog(
            (errorMessage ?: "An error occurred while logging in")
        )

        if (hideProgress) {
            showProgress(false)
        }
    }

    fun showPasswordOnboarding(email: String) {
        // An IllegalStateException from creating or pushing the controller is logged, and no
        // navigation happens.
        try {
            val passwordController = OnboardingPasswordController
                .newInstance(email)
            router.pushController(
                RouterTransaction.with(passwordController)
                    .pushChangeHandler(FadeChangeHandler())
                    .popChangeHandler(FadeChangeHandler())
            )
        } catch (e: IllegalStateException) {
            timber.log.Timber.e(e)
        }
    }

    fun showProgress(show: Boolean) {
        // Skips view changes while the controller is not attached to a view.
        if (!isAttached) {
            return
        }
        progressView?.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Lets coroutines on Dispatchers.IO change the progress view on the main thread.
     */
    suspend fun showProgressMain(show: Boolean) {
        withContext(Dispatchers.Main) {
            showProgress(show)
        }
    }

    /**
     * If activity is not an ActivityResultStarter, nothing happens and no progress is shown.
     */
    fun startOnxLogin(
        prompt: String? = null,
        loginHint: String? = null
    ) {
        val starter = (activity as? ActivityResultStarter)
        starter?.let { resultStarter ->
            showProgress(true)
            // 79 is the request code of the onx login flow
            registerForActivityResult(79)

            launch(Dispatchers.IO) {
                try {
                    val authenticator = getAuthenticator()
                    // A missing authenticator or a null startLogin result hides the progress;
                    // otherwise it stays visible until the result comes back.
                    val handledInOauth = authenticator?.startLogin(
                        resultStarter,
                        79,
                        prompt,
                        loginHint,
                        errorHandler = { ex -> handleOauthError(ex) }
                    ) != null

                    if (!handledInOauth) {
                        showProgressMain(false)
                    }
                } catch (e: Exception) {
                    timber.log.Timber.e(e, "Error launching onx login flow")
                    showProgressMain(false)
                }
            }
        }
    }

    private fun showConnectOnxSuccess() {
        launch(Dispatchers.Main) {
            // Resources are read after the delay; if they are null by then, the dialog body is
            // null.
            delay(50)

            val resources = resources
            val appName = resources?.getString(R.string.app_name)

            showModal(MessageDialogController(
                headStringId = R.string.dialog_success,
                bodyString = resources?.getString(R.string.account_verify_success, appName)
            ))
        }
    }

    private fun runOnxLogin(
        credentials: OnxCredentials,
        accountExistsHandler: ((credentials: OnxCredentials) -> Unit)?
    ) {
        try {
            val apiClient = AppCore.appInfo ?: return

            // Splits on single spaces: "Ada Mae Byron" gives first "Ada" and last "Mae Byron",
            // "Ada" gives an empty last name, and an empty full name gives two empty strings.
            val splitName = credentials.fullName()
                .split(' ')
            val firstName = splitName.getOrElse(0) { "" }
            val lastName = if (splitName.size > 1)
                splitName
                    .subList(1, splitName.size)
                    .joinToString(" ")
            else
                ""
            val user = apiClient.loginWithOnx(
                credentials.email(),
                firstName,
                lastName,
                credentials.accessToken()
            )

            // loginWithOnx blocks the current thread; its success or failure goes back through the
            // activity, so with a null activity neither completion nor failure UI runs.
            activity?.runOnUiThread {
                completeOnxLogin(user)
            }
        } catch (e: Exception) {
            timber.log.Timber.e(e, "Error logging in")
            activity?.runOnUiThread {
                showOnxLoginFailure(e, accountExistsHandler, credentials)
            }
        }
    }

    private fun completeOnxLogin(user: OnxUser) {
        handleLoggedIn(user, LoginMethod.ONX)
    }

    private fun showOnxLoginFailure(
        error: Exception,
        accountExistsHandler: ((credentials: OnxCredentials) -> Unit)?,
        credentials: OnxCredentials
    ) {
        showProgress(false)
        // The "account already exists" message hands the credentials to the caller's handler, if
        // any; other errors show the ApiError message or the generic text.
        if (error.message == "account already exists") {
            accountExistsHandler?.invoke(credentials)
        } else {
            showError((error as? ApiError)?.errorMessage())
        }
    }

    companion object {

        /**
         * Shared by all instances: stashCredentials sets it, and the next linkPendingAccount call
         * consumes it.
         */
        private var pendingCredentials: OnxCredentials? = null

        fun stashCredentials(credentials: OnxCredentials) {
            pendingCredentials = credentials
        }
    }
}
