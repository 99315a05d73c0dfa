/*
 * Turns the onboarding form into an email-only signup step. When the screen attaches, it hides the
 * password field, relabels the heading and button, enables the button only while the email is
 * non-empty, and focuses the email field. In the background it opens a billing client only to read
 * the store country into countryCode, then ends the connection. On submit, checkLoginType tries a
 * login with a fixed password and routes by the ApiError message: in-app registration for CA, MX
 * or US, a web signup page otherwise, or closure objects given the email for the other account
 * messages. countryCode is written from the billing callback and read later on an IO coroutine, so
 * a submit made before the config arrives sees null.
 */
package net.daldetra.android.controller.onboarding

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingConfig
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.GetBillingConfigParams
import com.android.billingclient.api.Purchase
import com.hikingproject.android.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.daldetra.android.APScreen
import net.daldetra.apcore.AppCore
import net.daldetra.aputils.Sport
import net.daldetra.aputils.api.ApiError
import timber.log.Timber

class OnboardingEmailController(savedInstanceState: Bundle? = null) : OnboardingFormController(savedInstanceState) {

    /**
     * Stays null until onBillingConfigReceived runs; null, or any country other than CA, MX or US,
     * sends unknown emails to the web signup page.
     */
    private var countryCode: String? = null
    override val screen = APScreen.LoginEmail

    override fun onAttach(view: View) {
        super.onAttach(view)

        // Stops setup when resources returns null, leaving the default form texts and listeners unset.
        this.resources ?: return

        view.findViewById<TextView>(R.id.headTextView)?.setText(R.string.onboarding_signup_title)
        passwordText?.visibility = View.GONE
        view.findViewById<TextView>(R.id.loginButton)?.setText(R.string.onboarding_signup_button)

        emailText?.let { emailField ->
            setSubscription(
                com.jakewharton.rxbinding2.widget.RxTextView.textChanges(emailField).subscribe { email ->
                    loginButton?.isEnabled = email.isNotEmpty()
                    // With text, focus moves down to the signup button; while empty, the disabled
                    // button is skipped and focus goes to the password help button.
                    emailField.nextFocusDownId = if (email.isNotEmpty()) R.id.loginButton else R.id.passwordHelpButton
                }
            )
        }

        passwordHelpButton?.let { button ->
            button.setOnClickListener { onForgotPasswordClicked(it) }
        }

        // Billing setup starts off the main thread; the country arrives later through
        // BillingSetupListener, not as a return value.
        launch(Dispatchers.IO) {
            checkStoreCountry()
        }

        launch {
            // Short pause before focusing the email field and opening the keyboard
            delay(100)
            emailText?.apply {
                if (requestFocus()) {
                    val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                    imm?.showSoftInput(this, 0)
                }
            }
        }
    }

    // Reads the store country from the billing config; it decides which signup flow is used
    private fun checkStoreCountry() {
        try {
            // Without an activity no client is built and countryCode stays null. Purchase updates
            // go to a no-op, since the client is only used to read config.
            val client = BillingClient.newBuilder(activity ?: return)
                .setListener(this::ignorePurchaseUpdate)
                .enablePendingPurchases()
                .build()

            // The listener requests the config after a successful setup and ends the connection
            // once the config arrives.
            client.startConnection(BillingSetupListener(client, this))
        } catch (e: Exception) {
            Timber.e(e, "Error building client to check store country")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request code 79 with non-null data reaches the OAuth handler; other results are
        // ignored here.
        if (requestCode == 79 && data != null) {
            handleOauthResult(data)
        }
    }

    override fun performSignIn() {
        showProgress(true)
        emailText?.let { emailField ->
            val imm =
                activity?.let { it.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager }
            imm?.hideSoftInputFromWindow(emailField.windowToken, 0)

            launch(Dispatchers.IO) {
                checkLoginType(emailField.text.toString())
            }
        }
    }

    // Logs in with a placeholder password; the error message tells which kind of account the email has
    private suspend fun checkLoginType(email: String) {
        try {
            val api = AppCore.appInfo
            // A successful login only reaches the log line; all routing happens in the catch block
            // below.
            val user = api?.login(email, "0")
            Timber.e("checkLoginType: login should fail here, but it returned user=${user?.id}")
        } catch (e: Exception) {
            Timber.d("QUINN checkLoginType e=$e")
            showProgressMain(false)

            val apiError = e as? ApiError
            if (apiError != null) {
                val message = apiError.message
                // The two no-account messages match differently: "We have no account for x"
                // matches through contains, while "account does not exist" must match exactly.
                val hasNoAccount = message?.contains("We have no account") == true
                if (hasNoAccount || message == "account does not exist") {
                    // Example: countryCode "US" shows the in-app "registration" step on the main
                    // thread; "DE" or null opens the web signup instead.
                    if (countryCode == "CA" || countryCode == "MX" || countryCode == "US") {
                        withContext(Dispatchers.Main) { showStep("registration", email) }
                    } else {
                        if (countryCode == null) {
                            Timber.d("billingClientCountryCode is null, unsure whether to use onx identity")
                        }
                        showWebSignup()
                    }
                } else if (message == "login with onX" || message == "login with onx") {
                    withContext(Dispatchers.Main, OnboardingEmailControllerCheckLoginTypeClosure2x2(this, email))
                } else if (message == "Incorrect password" || message == "incorrect password") {
                    withContext(Dispatchers.Main, OnboardingEmailControllerCheckLoginTypeClosure2x3(this, email))
                } else {
                    Timber.e(e, "Error checking account status")
                    // showLoginError switches to the main dispatcher itself, so it is safe to call
                    // from this IO coroutine.
                    showLoginError(e)
                }
            } else {
                Timber.e(e, "Error checking account status")
                showLoginError(e)
            }
        }
    }

    private suspend fun showLoginError(error: Exception) {
        withContext(Dispatchers.Main, OnboardingEmailControllerShowLoginErrorClosure2(error, this))
    }

    private suspend fun showWebSignup() {
        withContext(Dispatchers.Main) {
            try {
                // The current sport's urlName is formatted into the signup URL string; with no
                // sport set, Sport.Bike is passed as the format argument.
                val url = activity?.getString(
                    R.string.account_signup_url,
                    AppCore.sport?.urlName ?: Sport.Bike
                )
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                startActivity(intent)
            } catch (e: java.lang.Exception) {
                Timber.e(e, "Error launching create account url")
            }
        }
    }

    private fun onForgotPasswordClicked(view: View) {
        val intent =
            Intent(Intent.ACTION_VIEW).apply { data = Uri.parse("${activity?.getString(R.string.website_url)}/auth/login?showResetPassword=true") }
        startActivity(intent)
    }

    /**
     * Chains two async billing calls: setup finishes, then the config is requested, then the
     * country is copied onto the controller.
     */
    class BillingSetupListener(
        private val billingClient: BillingClient,
        private val controller: OnboardingEmailController
    ) : BillingClientStateListener {
        override fun onBillingSetupFinished(billingResult: BillingResult) {
            try {
                // Any response code other than OK stops here without requesting the config, so
                // countryCode stays null.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    billingClient.getBillingConfigAsync(GetBillingConfigParams.newBuilder().build()) { result, config ->
                        onBillingConfigReceived(controller, billingClient, result, config)
                    }
                }
            } catch (e: Exception) {
                Timber.e(e, "Error checking store country")
            }
        }

        override fun onBillingServiceDisconnected() {

        }

        private fun onBillingConfigReceived(
            controller: OnboardingEmailController,
            billingClient: BillingClient,
            billingResult: BillingResult,
            billingConfig: BillingConfig?
        ) {
            Timber.d("QUINN getBillingConfigAsync billingResult=$billingResult billingConfig=$billingConfig countryCode=${billingConfig?.countryCode}")
            // Runs on the billing callback thread; a null config also sets countryCode to null,
            // which later selects web signup.
            controller.countryCode = billingConfig?.countryCode
            billingClient.endConnection()
        }
    }

    /**
     * A purchases listener is required by the builder; this flow never buys anything, so updates
     * are dropped.
     */
    private fun ignorePurchaseUpdate(billingResult: BillingResult, purchases: MutableList<Purchase>?) {}
}
