/*
 * Runs the password step of onboarding for an email passed in through the arguments bundle.
 * onAttach shows that email in a disabled field and enables the login button only while a password
 * is typed. Sign-in is then handed to a background executor. loginWithEmail hides the keyboard,
 * shows progress on the UI thread and logs in through AppCore.appInfo, passing the user to
 * handleLoggedIn. Any failure is logged, and showLoginFailure runs on the UI thread to clear
 * progress and show a message.
 */
package net.daldetra.android.controller.onboarding

import oc.PhotoMenu
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.hikingproject.android.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import net.daldetra.android.APScreen
import net.daldetra.android.controller.profile.LoginFormInput
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.analytics.LoginMethod
import net.daldetra.aputils.api.ApiError
import app.measure.BundleBuilder

class OnboardingPasswordController(
    savedInstanceState: Bundle? = null
): OnboardingFormController(savedInstanceState) {

    override val screen: PhotoMenu get() {
        return APScreen.LoginPassword
    }

    /**
     * Read once at construction from the arguments that newInstance builds; it is null if the
     * bundle has no EMAIL entry.
     */
    private val email: String? = args.getString("EMAIL")

    companion object {
        fun newInstance(email: String) = OnboardingPasswordController(
                BundleBuilder(Bundle())
                        .putString("EMAIL", email)
                        .build()
        )
    }

    private fun showProgress() {
        showProgress(true)
    }

    private fun loginWithEmail(credentials: LoginFormInput) {
        activity?.run {
            passwordText?.let {
                (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                        .hideSoftInputFromWindow(it.windowToken, 0)
            }
        }

        // This method runs on the executor thread, so progress and failure UI are posted to the UI
        // thread.
        activity?.runOnUiThread(::showProgress)
        try {
            val api = AppCore.appInfo
            // A missing appInfo or a null user becomes an exception, so it takes the same logged
            // failure path as an API error.
            val user = api?.login(credentials.email, credentials.password) ?: throw Exception("login returned null user")
            handleLoggedIn(user, LoginMethod.EMAIL)
        } catch (e: Exception) {
            timber.log.Timber.e(e, "Error logging in")
            activity?.runOnUiThread {
                showLoginFailure(e)
            }
        }
    }

    private fun showLoginFailure(error: Exception) {
        showProgress(false)
        showError(when(error) {
            is ApiError -> error.errorMessage()
            else -> "Error logging in. Please try again"
        })
    }

    override fun performSignIn() {
        passwordText?.run {
            // The email is read back from the disabled email field, which onAttach filled from the
            // email argument.
            val credentials = LoginFormInput(
                email = emailText?.text.toString(),
                password = this.text.toString()
            )
            executor.submit(Runnable { loginWithEmail(credentials) })
        }
    }

    override fun onAttach(view: View) {
        super.onAttach(view)

        headTextView?.setText(R.string.onboarding_password_title)
        emailText?.isEnabled = false
        email?.let { emailText?.setText(it) }

        passwordText?.run {
            setSubscription(
                    com.jakewharton.rxbinding2.widget.RxTextView.textChanges(this)
                            .subscribe { password ->
                                loginButton?.isEnabled = password.length > 0
                                // With a password typed, focus moves down to the login button;
                                // when the field is empty, it moves to the password help button
                                // instead.
                                this.nextFocusDownId = if(password.length > 0) { R.id.loginButton } else { R.id.passwordHelpButton }
                            }
            )
        }
        loginButton?.setText(R.string.onboarding_email_continue_button)
        backButton?.visibility = View.GONE

        // Focus the password field and show the keyboard after a short delay
        launch {
            delay(100)
            passwordText?.run {
                // The keyboard is only requested if the field actually took focus.
                if(this.requestFocus()) {
                    (activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.showSoftInput(this, 0)
                }
            }
        }
    }
}
