/*
 * Implements a sign-in form controller whose subclasses decide what signing in does through
 * performSignIn. onCreateView inflates the form, binds its views and wires the listeners. The
 * login button and the Done or Enter key in either text field all lead to performSignIn. The back
 * button pops this controller, and password help opens the website's reset page. A subscription
 * handed in through setSubscription is disposed when the view is destroyed, and onAttach restyles
 * the form only when isInMainActivity is true.
 */
package net.daldetra.android.controller.onboarding

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.bluelinelabs.conductor.Controller
import com.hikingproject.android.R
import io.reactivex.disposables.Disposable
import net.daldetra.android.ensureDisposed
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

abstract class OnboardingFormController @JvmOverloads constructor(savedInstanceState: Bundle? = null) : BaseOnboardingController(savedInstanceState) {

    private lateinit var onboardingControllerLayout: LinearLayout

    var headTextView: TextView? = null
        private set
    var emailText: EditText? = null
        private set
    var passwordText: EditText? = null
        private set
    var loginButton: Button? = null
        private set
    var passwordHelpButton: Button? = null
        private set
    var backButton: Button? = null
        private set

    /**
     * A single-thread executor runs submitted tasks one at a time, in the order they were
     * submitted.
     */
    val executor: ExecutorService = Executors.newSingleThreadExecutor()
    private var subscription: Disposable? = null

    /**
     * Only one disposable is held, so onDestroyView disposes whichever one was set last.
     */
    fun setSubscription(subscription: Disposable?) {
        this.subscription = subscription
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = inflater.inflate(R.layout.controller_onboarding_signin, container, false)

        onboardingControllerLayout = view.findViewById(R.id.onboardingControllerLayout)
        headTextView = view.findViewById(R.id.headTextView)
        emailText = view.findViewById(R.id.emailText)
        passwordText = view.findViewById(R.id.passwordText)
        loginButton = view.findViewById(R.id.loginButton)
        backButton = view.findViewById(R.id.backButton)
        passwordHelpButton = view.findViewById(R.id.passwordHelpButton)
        // progressView is bound here and hidden a few lines below, so the form starts with no
        // progress overlay.
        progressView = view.findViewById<FrameLayout>(R.id.progressLayout)

        emailText?.setOnEditorActionListener(SignInEditorActionListener())
        passwordText?.setOnEditorActionListener(SignInEditorActionListener())

        backButton?.setOnClickListener { view -> onBackButtonClick(view) }
        loginButton?.setOnClickListener { view -> onLoginButtonClick(view) }
        passwordHelpButton?.setOnClickListener { view -> onPasswordHelpClicked(view) }

        progressView?.visibility = ViewGroup.GONE

        // With RETAIN_DETACH, Conductor keeps this view when the controller detaches instead of
        // releasing it. That keeps the bound fields and the typed text across a detach.
        retainViewMode = Controller.RetainViewMode.RETAIN_DETACH

        return view
    }

    override fun onDestroyView(view: View) {
        // The subscription is disposed before the base teardown, so its callbacks stop once the
        // view is gone.
        subscription?.ensureDisposed()
        super.onDestroyView(view)
    }

    abstract fun performSignIn()

    override fun onAttach(view: View) {
        super.onAttach(view)

        // Outside the main activity the layout keeps its inflated gravity and colours.
        if (isInMainActivity) {
            onboardingControllerLayout.gravity = Gravity.CENTER_HORIZONTAL

            resources?.apply {
                headTextView?.setTextColor(getColor(R.color.ap_black_boxes_and_text))
                passwordHelpButton?.setTextColor(getColor(R.color.ap_link_blue))
                backButton?.setTextColor(getColor(R.color.ap_link_blue))
                //noinspection AndroidLintNewApi
                backButton?.setCompoundDrawableTintList(getColorStateList(R.color.text_link_blue, null))
            }
        }
    }

    private fun onBackButtonClick(view: View) {
        router.popCurrentController()
    }

    private fun onLoginButtonClick(view: View) {
        performSignIn()
    }

    private fun onPasswordHelpClicked(@Suppress("UNUSED_PARAMETER") view: View) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("${activity?.getString(R.string.website_url)}/auth/login?showResetPassword=true")))
    }

    /**
     * The email has no account yet: the partner identity opens on its registration step for it.
     */
    fun showStep(step: String, email: String) {
        // Hands off to startOnxLogin with both the step and the email.
        startOnxLogin(step, email)
    }

    /**
     * The email belongs to a partner account: the partner sign-in opens for it.
     */
    fun openNextScreen(email: String) {
        // Only the login hint is passed here, so startOnxLogin's step parameter takes its default.
        startOnxLogin(loginHint = email)
    }

    /**
     * The email has an account here: its password is asked next.
     */
    fun continueWithEmail(email: String) {
        showPasswordOnboarding(email)
    }

    inner class SignInEditorActionListener : TextView.OnEditorActionListener {
        override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
            // && binds tighter than ||, so IME_ACTION_DONE alone is enough. Otherwise a key event
            // must be both ACTION_DOWN and KEYCODE_ENTER, which means a key-up Enter is not
            // handled here.
            if (actionId == EditorInfo.IME_ACTION_DONE || event != null
                            && event.action == KeyEvent.ACTION_DOWN
                            && event.keyCode == KeyEvent.KEYCODE_ENTER) {

                // The action is consumed even when the field is blank
                if (v.text.isNotBlank()) {
                    // Only the field that fired is checked. Pressing Done in a filled email field
                    // signs in even when the password is blank.
                    performSignIn()
                }
                return true
            }

            // Any other action, such as Next, returns false so the default editor behaviour runs.
            return false
        }
    }
}
