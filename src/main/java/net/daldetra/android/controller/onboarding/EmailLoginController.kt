/*
 * Runs the email and password sign-in screen as a Conductor controller. onCreateView inflates the
 * layout, binds the views and wires the click and keyboard listeners. Each onAttach restyles the
 * screen when isMainActivity is set and subscribes to both fields' text, so the login button is
 * enabled only when both have content; onDetach disposes that subscription. A submit, from the
 * button or the keyboard action on the password field, copies the fields into a LoginFormInput and
 * runs performLogin on a background thread. performLogin shows the progress overlay, calls
 * AppCore's login, then passes the user to handleLoggedIn or shows an error.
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
import com.jakewharton.rxbinding2.widget.RxTextView.textChanges
import io.reactivex.Observable.combineLatest
import io.reactivex.disposables.Disposable
import oc.PhotoMenu
import net.daldetra.android.APScreen
import net.daldetra.android.controller.profile.LoginFormInput
import net.daldetra.android.ensureDisposed
import net.daldetra.apcore.AppCore
import net.daldetra.aputils.api.ApiError
import timber.log.Timber
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class EmailLoginController(savedInstanceState: Bundle? = null) : BaseOnboardingController(savedInstanceState) {

	private lateinit var onboardingControllerLayout: LinearLayout
	private lateinit var headTextView: TextView
	private lateinit var emailText: EditText
	private lateinit var passwordText: EditText
	private lateinit var loginButton: Button
	private lateinit var passwordHelpButton: Button
	lateinit var backButton: Button
	lateinit var progressLayout: FrameLayout

	lateinit var disposable: Disposable

	/**
	 * A single thread runs submitted logins one at a time, so a second tap waits for the first
	 * attempt to finish instead of running alongside it.
	 */
	private val executor: ExecutorService = Executors.newSingleThreadExecutor()

	override val screen: PhotoMenu
		get() = APScreen.LoginEmail

	inner class EditorActionHandler : TextView.OnEditorActionListener {
		override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
			// IME_NULL is included so a hardware Enter key counts as well as the soft keyboard's
			// Done action; both are consumed even when nothing is submitted.
			if (actionId in arrayOf(EditorInfo.IME_ACTION_DONE, EditorInfo.IME_NULL)) {
				val imm = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
				imm.hideSoftInputFromWindow(v.windowToken, 0)
				// Only the password field uses this handler, so a blank password hides the
				// keyboard without submitting, while an empty email is not checked here.
				if (v.text.isNotBlank()) {
					submitLogin()
				}
				return true
			}

			return false
		}
	}

	override fun setLoading(loading: Boolean) {
		// performLogin posts this call from a background thread, so the controller may already be
		// detached when it runs; the guard skips touching the views then.
		if (!isAttached) return
		progressLayout.visibility = when (loading) {
			true -> View.VISIBLE
			else -> View.GONE
		}
	}

	override fun onAttach(view: View) {
		super.onAttach(view)

		if (isMainActivity) {
			onboardingControllerLayout.gravity = Gravity.CENTER_HORIZONTAL
			val resources = resources
			if (resources != null) {
				headTextView.setTextColor(resources.getColor(R.color.ap_black_boxes_and_text))
				passwordHelpButton.setTextColor(resources.getColor(R.color.ap_link_blue))

				backButton.setTextColor(resources.getColor(R.color.ap_link_blue))
				backButton.compoundDrawableTintList = resources.getColorStateList(R.color.text_link_blue, null)
			}
		}

		// combineLatest emits only after both fields have produced a value, and textChanges emits
		// the current text on subscribe, so the button state is set right away on each attach.
		disposable = combineLatest(textChanges(emailText), textChanges(passwordText), ::combineCredentials)
				.subscribe { updateLoginButtonState(it) }
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
		val layout = inflater.inflate(R.layout.controller_onboarding_signin, container, false)
		onboardingControllerLayout = layout.findViewById(R.id.onboardingControllerLayout)
		headTextView = layout.findViewById(R.id.headTextView)
		emailText = layout.findViewById(R.id.emailText)
		passwordText = layout.findViewById(R.id.passwordText)
		loginButton = layout.findViewById(R.id.loginButton)
		passwordHelpButton = layout.findViewById(R.id.passwordHelpButton)
		backButton = layout.findViewById(R.id.backButton)
		progressLayout = layout.findViewById(R.id.progressLayout)

		passwordText.setOnEditorActionListener(EditorActionHandler())

		backButton.setOnClickListener(this::onBackClicked)
		loginButton.setOnClickListener(this::onLoginClicked)
		passwordHelpButton.setOnClickListener(this::onPasswordHelpClicked)

		progressLayout.visibility = View.GONE

		// Keeping the view across detach keeps the bound views and the typed text; onAttach
		// re-subscribes every time, matching the disposal in onDetach.
		retainViewMode = Controller.RetainViewMode.RETAIN_DETACH

		return layout
	}

	fun submitLogin() {
		// The text is read here on the UI thread, and only this snapshot is handed to the executor
		// thread.
		val formInput = LoginFormInput(emailText.text.toString(), passwordText.text.toString())
		executor.submit { performLogin(formInput) }
	}

	override fun onDetach(view: View) {
		disposable.ensureDisposed()
		super.onDetach(view)
	}

	fun performLogin(input: LoginFormInput) {
		// Close the keyboard if it is still open
		activity?.let {
			val keyboard = it.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
			keyboard.hideSoftInputFromWindow(passwordText.windowToken, 0)
		}

		activity?.runOnUiThread { setLoading(true) }

		try {
			// A null appInfo or a null user both become an exception, so every failure ends in
			// showLoginError.
			val user = AppCore.appInfo?.login(input.email, input.password)
					?: throw Exception("login returned null user")
			// handleLoggedIn is called on the executor thread, not the UI thread.
			handleLoggedIn(user)
		} catch (e: Exception) {
			Timber.e(e, "Error logging in")
			activity?.runOnUiThread { showLoginError(e) }
		}
	}

	private fun showLoginError(e: Exception) {
		setLoading(false)
		// Only an ApiError that carries a user message shows the server's text; any other failure
		// shows the fixed message.
		if ((e is ApiError) && e.hasUserMessage) {
			showError(e.message!!)
		} else {
			showError("Error logging in. Please try again")
		}
	}

	private fun combineCredentials(t1: CharSequence, t2: CharSequence) =
			LoginFormInput(t1.toString(), t2.toString())

	private fun updateLoginButtonState(credentials: LoginFormInput) {
		// The check is for empty text, not blank text: an email of "a" and a password of " " still
		// enable the button.
		loginButton.isEnabled = credentials.email.isNotEmpty() && credentials.password.isNotEmpty()
	}

	//region UI Elements

	private fun onBackClicked(@Suppress("UNUSED_PARAMETER") v: View) {
		router.handleBack()
	}

	private fun onLoginClicked(@Suppress("UNUSED_PARAMETER") view: View) {
		submitLogin()
	}

	private fun onPasswordHelpClicked(@Suppress("UNUSED_PARAMETER") view: View) {
		startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("${activity?.getString(R.string.website_url)}/auth/login?showResetPassword=true")))
	}

	//endregion
}
