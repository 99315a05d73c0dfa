package net.daldetra.android.controller.onboarding

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.RouterTransaction
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.internal.CallbackManagerImpl
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.hikingproject.android.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import net.daldetra.android.APScreen
import net.daldetra.android.Utils
import net.daldetra.android.controller.LoggedInEvent
import net.daldetra.android.controller.base.AccountExistsDialogController
import net.daldetra.android.controller.profile.ProfileInfo
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.AppConfig
import net.daldetra.apcore.analytics.LoginMethod
import net.daldetra.apcore.analytics.RemoteConfigManager
import net.daldetra.aputils.api.ApiError
import net.daldetra.aputils.api.OnxCredentials
import net.daldetra.aputils.api.OnxUser

import org.greenrobot.eventbus.EventBus

import oc.PhotoMenu

import org.json.JSONException
import org.json.JSONObject

import com.bluelinelabs.conductor.changehandler.FadeChangeHandler

import logging.Logger

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class OnboardingMainController(savedInstanceState: Bundle? = null) : BaseOnboardingController(savedInstanceState) {

    private var callbackManager:CallbackManager? = null
    lateinit var emailButton:Button
    lateinit var facebookButton:Button
    lateinit var skipButton:Button
    private lateinit var onboardingControllerLayout:LinearLayout
    private lateinit var headTextView:TextView
    private val valueProps:MutableList<TextView> = ArrayList()
    private val executor:ExecutorService = Executors.newSingleThreadExecutor()

    override val screen: PhotoMenu get() {
        return APScreen.SignIn
    }

    override fun onActivityResult(requestCode:Int, resultCode:Int, data:Intent?) {
        // Results for request code 79 go to the OAuth handler, and a result with no data Intent is
        // ignored.
        if (requestCode == 79) {
            if (data != null) {
                handleOauthResult(data, ::accountExistsHandler)
            }
        }
        else if (requestCode == CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode()) {
            if (callbackManager != null) {
                callbackManager!!.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    /**
     * Both dialog choices save the credentials first. One continues to password onboarding for
     * that email and the other retries through Facebook.
     */
    private fun accountExistsHandler(onxCredentials:OnxCredentials) {
        val existsDialog = AccountExistsDialogController(onxCredentials.email(), {
            stashCredentials(onxCredentials)
            showPasswordOnboarding(onxCredentials.email())
        }, {
            stashCredentials(onxCredentials)
            facebookLogin()
        })
        showModal(existsDialog)
    }

    override fun onViewBound(view:View) {
        super.onViewBound(view)
        if (isInOnboardingActivity) {
            skipButton.visibility = View.VISIBLE
        } else if (isInMainActivity) {
            onboardingControllerLayout.gravity = Gravity.CENTER_HORIZONTAL
            skipButton.visibility = View.GONE
        }

        // The login-status check runs only when activity is non-null.
        val activity = activity
        if (activity != null) LoginManager.getInstance().retrieveLoginStatus(activity, LoginStatusCallback())
        // Every bind creates a new CallbackManager and registers the login callback on it, and
        // onActivityResult forwards only to the latest one.
        callbackManager = CallbackManager.Factory.create()
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(result:LoginResult) {
                handleFacebookToken(result.accessToken)
            }

            override fun onCancel() {
                showProgress(false)
            }

            override fun onError(error:FacebookException) {
                showProgress(false)
                showError()
                Logger.error(error, "Error logging into facebook")
            }
        })
        // Posting with a 10 ms delay runs the state check after this bind has finished, not inside
        // it.
        Handler().postDelayed( { checkOnboardingState() }, 10)
    }

    override fun usesToolbar() = false

    override fun onCreateView(inflater:LayoutInflater, container:ViewGroup):View {
        val v = inflater.inflate(R.layout.controller_onboarding_main, container, false)

        onboardingControllerLayout = v.findViewById(R.id.onboardingControllerLayout)
        headTextView = v.findViewById(R.id.headTextView)
        val ids = listOf(R.id.valueProp1TextView, R.id.valueProp2TextView, R.id.valueProp3TextView, R.id.valueProp4TextView, R.id.valueProp5TextView)
        for (id in ids) {
            val textView = v.findViewById<TextView>(id)
            // IDs missing from the layout are skipped, so valueProps can hold fewer than five
            // views.
            if (textView != null) valueProps.add(textView)
        }
        val onxButton = v.findViewById<Button>(R.id.onxButton)
        // The onx button is hidden unless remote config enables it, and it only gets a click
        // listener when enabled.
        if (!RemoteConfigManager.getInstance().isOnxLoginEnabled) onxButton.visibility = View.GONE
        else onxButton.setOnClickListener({ onOnxClicked(it) })

        facebookButton = v.findViewById(R.id.facebookButton)
        emailButton = v.findViewById(R.id.emailButton)
        skipButton = v.findViewById(R.id.skipButton)
        progressView = v.findViewById<FrameLayout>(R.id.progressLayout)

        facebookButton.setOnClickListener({ onFacebookClicked(it) })
        emailButton.setOnClickListener({ onEmailClicked(it) })
        skipButton.setOnClickListener({ onSkipClicked(it) })
        progressView?.visibility = View.GONE

        // RETAIN_DETACH keeps the inflated view and its bound fields when the controller is
        // detached.
        setRetainViewMode(Controller.RetainViewMode.RETAIN_DETACH)
        return v
    }

    private fun onOnxClicked(view: View?) {
        startOnxLogin()
    }

    private fun onFacebookClicked(view: View?) {
        facebookLogin()
    }

    private fun onEmailClicked(view: View?) {
        openEmailSignup()
    }

    private fun onSkipClicked(view: View) {
        showLoginPrompt()
    }

    fun facebookLogin() {
        launch {
            if (activity == null) {
                Logger.debug("OnboardingMainC.facebookLogin activity null, delaying")
                // Give the controller a moment to be attached to an activity
                withContext(Dispatchers.Default) { delay(500) }
            }
            // This is checked again after the single wait, with no further retries. If it is still
            // null, login is not started and an error is shown.
            val activity = activity
            if (activity != null) {
                showProgress(true)
                val readPermissions = listOf("public_profile", "email")
                // The request code is registered before login starts so the SDK result is
                // delivered to onActivityResult here.
                registerForActivityResult(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode())
                LoginManager.getInstance().logInWithReadPermissions(activity, readPermissions)
            } else {
                Logger.debug("OnboardingMainC.facebookLogin activity null, aborting")
                showError("System error, please try again")
            }
        }
    }


    fun handleFacebookToken(accessToken:AccessToken) {
        val request = GraphRequest.newMeRequest(accessToken) {
            graphObject, response -> onFacebookGraphResult(accessToken, graphObject, response)
        }
        val fbParams = Bundle()
        fbParams.putString("fields", "id,email,first_name,last_name,link,location")
        request.parameters = fbParams
        request.executeAsync()
    }

    private fun onFacebookGraphResult(accessToken:AccessToken, jsonObject:JSONObject?, response:GraphResponse?) {
        if (jsonObject != null) {
            val fbId = jsonObject.getString("id")
            val firstName = jsonObject.getString("first_name")
            val lastName = jsonObject.getString("last_name")
            // Location is optional. A missing "location" makes getJSONObject throw, which is
            // caught, and locationName stays empty.
            var locationName:String = ""
            try {
                val location = jsonObject.getJSONObject("location")
                if (location != null) locationName = location.getString("name")
            } catch (e:JSONException) {

            }

            // Both optString calls give an empty string when the field is absent, so the profile
            // never holds null for link or email.
            val link = jsonObject.optString("link", "")
            val email = jsonObject.optString("email")
            val token = accessToken.token
            val profile = ProfileInfo(email, firstName, lastName, fbId, locationName, link, token)
            showProgress(true)
            // The network login runs on the single-thread executor, off the main thread. Repeated
            // logins run one at a time in submission order.
            executor.submit {
                // Do some asynchronous work
                runLoginTask(profile)
            }
        } else {
            // A null graph object means the request failed, and the response's error is only
            // logged.
            showProgress(false)
            showError()
            Logger.debug("Facebook graph request error: ${response?.error?.errorMessage}")
        }
    }

    private fun runLoginTask(profile: ProfileInfo) {
        performLogin(profile)
    }

    fun performLogin(profile:ProfileInfo) {
        try {
            // If there is no client, the !! throws, and the catch below reports it as a login
            // error.
            val client = AppCore.appInfo!!
            val user = client.loginWithFacebook(profile.email, profile.firstName, profile.lastName, profile.fbId, profile.location, profile.link, profile.token)

            // The user is stored before the UI callback is posted, so it stays saved even if activity
            // is null below.
            AppConfig.user = user

            val activity = activity
            // This runs on the executor thread, so UI work is posted to the main thread. When activity
            // is null no success is shown.
            if (activity != null) activity!!.runOnUiThread({ notifyLoginSuccess(user) })
        }
        catch (e:Exception) {
            Logger.error(e, "Error logging in")
            val activity = activity
            if (activity != null) activity!!.runOnUiThread({ showLoginError(e) })
        }
    }

    fun openEmailSignup() {
        try {
            // An IllegalStateException from the push is logged instead of crashing the click.
            router.pushController(RouterTransaction.with(OnboardingEmailController())
                    .pushChangeHandler(FadeChangeHandler())
                    .popChangeHandler(FadeChangeHandler()))
        } catch (e:IllegalStateException) {
            Logger.logException(e)
        }
    }

    private fun notifyLoginSuccess(user:OnxUser) {
        handleLoggedIn(user, LoginMethod.FACEBOOK)
        EventBus.getDefault().post(LoggedInEvent())
    }

    private fun showLoginError(error:Exception) {
        // ApiError carries a user-facing message, and any other exception gets generic text.
        if (error is ApiError) {
            showError(error.userMessage)
        }
        else {
            showError("Error logging in. Please try again")
        }
    }

    /**
     * In onboarding, when activity is non-null and there is no network, login is skipped: the prompt
     * is shown if showOnboarding is set, otherwise main is started. Every other case resets the
     * launch counter. In main, a saved user goes straight to the profile.
     */
    private fun checkOnboardingState() {
        if (isInOnboardingActivity) {
            val activity = activity
            if (activity != null && !Utils.isNetworkAvailable(activity)) {
                if (AppConfig.showOnboarding) {
                    showLoginPrompt()
                } else {
                    startMainActivity()
                }
            }
            else AppConfig.launchCountSinceLoginPrompt = 0
        }
        else if (isInMainActivity) {
            if (AppConfig.user != null) {
                showLoggedInProfile()
            }
        }
    }
}
