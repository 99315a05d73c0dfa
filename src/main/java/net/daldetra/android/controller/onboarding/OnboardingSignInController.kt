/*
 * Runs the email sign-in step of onboarding. onCreateView inflates and wires the views, onAttach
 * applies tablet styling and enables the login button from the live field contents, and onDetach
 * releases that subscription. Both the login button and the keyboard action call login(), which
 * copies the fields into LoginCredentials and queues performLogin on a background executor.
 * performLogin calls the API client off the main thread and, on failure, posts back to the UI
 * thread to hide progress and show an error message.
 */
package net.daldetra.android.controller.onboarding

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.bluelinelabs.conductor.Controller
import com.hikingproject.android.R
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import java.util.concurrent.Executors
import net.daldetra.android.APScreen
import net.daldetra.android.controller.profile.LoginCredentials
import net.daldetra.android.ensureDisposed
import net.daldetra.apcore.APCore
import net.daldetra.apcore.analytics.LoginMethod
import net.daldetra.aputils.api.ApiError

class OnboardingSignInController(savedInstanceState: Bundle? = null) : BaseOnboardingController(savedInstanceState) {

    override val screen: oc.PhotoMenu
        get() = APScreen.LoginEmail

    private lateinit var onboardingControllerLayout: LinearLayout
    private lateinit var headTextView: TextView
    private lateinit var emailText: EditText
    private lateinit var passwordText: EditText
    private lateinit var loginButton: Button
    private lateinit var passwordHelpButton: Button
    internal lateinit var backButton: Button
    internal lateinit var progressLayout: FrameLayout
    internal lateinit var disposable: Disposable
    /**
     * One worker thread, so queued logins run one at a time in submit order; a second tap queues a
     * second attempt instead of running alongside the first.
     */
    private val executor = Executors.newSingleThreadExecutor()

    override fun onAttach(view: View) {
        super.onAttach(view)

        // Tablet-only restyling; if resources is null the colours are left as inflated.
        if (isTablet) {
            onboardingControllerLayout.gravity = Gravity.CENTER_HORIZONTAL
            resources?.let {
                headTextView.setTextColor(it.getColor(R.color.ap_black_boxes_and_text))

                passwordHelpButton.setTextColor(it.getColor(R.color.ap_link_blue))
                backButton.setTextColor(it.getColor(R.color.ap_link_blue))
                backButton.compoundDrawableTintList = it.getColorStateList(R.color.text_link_blue, null)
            }
        }

        val emailChanges = RxTextView.textChanges(emailText)
        val passwordChanges = RxTextView.textChanges(passwordText)
        // combineLatest emits only after both sources have emitted, and textChanges emits the
        // current text on subscribe, so the button state is set as soon as the view attaches.
        // Example: email "a@b" with password "" gives disabled; typing any password character
        // enables it. This is rebuilt on every attach because onDetach releases it.
        disposable = Observable.combineLatest(emailChanges, passwordChanges,
                BiFunction { email: CharSequence, password: CharSequence -> LoginCredentials(email.toString(), password.toString()) })
                .subscribe { credentials -> loginButton.isEnabled = credentials.email.isNotEmpty() && credentials.password.isNotEmpty() }
    }

    override fun setProgressVisible(visible: Boolean) {
        // The error path calls this through runOnUiThread after the network call, by which time
        // the controller may have been detached.
        if (!isAttached) {
            return
        }
        if (visible) {
            progressLayout.visibility = View.VISIBLE
        } else {
            progressLayout.visibility = View.GONE
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = inflater.inflate(R.layout.controller_onboarding_signin, container, false)
        onboardingControllerLayout = view.findViewById(R.id.onboardingControllerLayout)
        headTextView = view.findViewById(R.id.headTextView)
        emailText = view.findViewById(R.id.emailText)
        passwordText = view.findViewById(R.id.passwordText)
        loginButton = view.findViewById(R.id.loginButton)
        passwordHelpButton = view.findViewById(R.id.passwordHelpButton)
        backButton = view.findViewById(R.id.backButton)
        progressLayout = view.findViewById(R.id.progressLayout)

        passwordText.setOnEditorActionListener(PasswordEditorActionListener())
        backButton.setOnClickListener { router.popCurrentController() }
        loginButton.setOnClickListener { login() }
        passwordHelpButton.setOnClickListener {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("${activity?.getString(R.string.website_url)}/auth/login?showResetPassword=true")
                )
            )
        }
        progressLayout.visibility = View.GONE
        // With RETAIN_DETACH, Conductor keeps this view across detach, so onCreateView is not
        // rerun on reattach while onAttach is.
        retainViewMode = Controller.RetainViewMode.RETAIN_DETACH
        return view
    }

    override fun onDetach(view: View) {
        // Releases the field subscription before the base class detaches; the next onAttach
        // creates a new one.
        disposable.ensureDisposed()
        super.onDetach(view)
    }

    fun login() {
        val email = emailText.text.toString()
        val password = passwordText.text.toString()
        val loginCredentials = LoginCredentials(email, password)
        // Reads the fields here on the caller's thread, so later edits do not change the queued
        // attempt.
        executor.submit { performLogin(loginCredentials) }
    }

    fun performLogin(input: LoginCredentials) {
        activity?.let {
            val imm = it.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(passwordText.windowToken, 0)
        }

        // Progress is shown by posting to the UI thread, because this method runs on the executor
        // thread.
        activity?.runOnUiThread {
            setProgressVisible(true)
        }

        try {
            // A missing API client or a null user both become an Exception, so they reach the
            // catch block and show the generic message.
            val user = APCore.apiClient?.login(input.email, input.password) ?: throw Exception("login returned null user")
            onLoginSucceeded(user, LoginMethod.EMAIL)
        } catch (e: Exception) {
            timber.log.Timber.e(e, "Error logging in")
            activity?.runOnUiThread {
                setProgressVisible(false)
                // ApiError supplies its own text; any other exception shows a fixed message.
                if (e is ApiError) {
                    showError(e.errorMessage())
                } else {
                    showError("Error logging in. Please try again")
                }
            }
        }
    }

    inner class PasswordEditorActionListener : TextView.OnEditorActionListener {

        override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
            // Accepts Done and 0 (IME_ACTION_UNSPECIFIED); any other action returns false, so the
            // system handles it.
            if (actionId in arrayOf(EditorInfo.IME_ACTION_DONE, 0)) {
                // close keyboard and submit credentials
                with(v.context) {
                    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(v.windowToken, 0)
                }
                // The check is isBlank, so a whitespace-only password closes the keyboard without
                // submitting, even though the button enables for any non-empty text.
                v.text.let { password ->
                    if (!password.isBlank()) {
                        login()
                    }
                }
                // The action is consumed even when the password is blank and nothing is submitted.
                return true
            }
            return false
        }
    }
}
