/*
 * Fills in the two-button dialog built by ApDialogController for an email that already has an
 * account, offering email sign-in or Facebook sign-in. The superclass creates the view, text
 * fields and buttons. onCreateView then sets the strings and wires each button to run its handler
 * before dismissing the dialog.
 */
package net.daldetra.android.controller.base

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.hikingproject.android.R

/**
 * Dialog controller to show when an account already exists with a given email
 */
class AccountExistsDialogController(
    private val email:String,
    private val emailButtonHandler: () -> Unit,
    private val facebookButtonHandler: () -> Unit,
    detachCallback: (() -> Unit)? = null
) : ApDialogController(detachCallback) {

    // No-arg constructor with no-op handlers
    constructor() : this("",
        {}, {})

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = super.onCreateView(inflater, container)

        headTextView.text = resources?.getString(R.string.account_exists_head)

        val appName = resources?.getString(R.string.app_name)
        // The body string takes the app name first and the email second. If resources is null, the
        // text is set to null.
        bodyTextView.text = resources?.getString(R.string.account_exists_body, appName, email)

        firstButton.text = resources?.getString(R.string.onboarding_sign_in_button)
        firstButton.setOnClickListener {
            emailButtonHandler()
            dismissSelf()
        }

        secondButton.text = resources?.getString(R.string.onboarding_facebook_button)

        // Facebook icon on the left of the button text
        val icon = activity?.let {
            ContextCompat.getDrawable(it, R.drawable.com_facebook_button_icon)
        }
        secondButton.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null)
        // This padding is in pixels, not dp, so the gap between icon and text changes with screen
        // density.
        secondButton.compoundDrawablePadding = 16

        secondButton.setOnClickListener {
            facebookButtonHandler()
            dismissSelf()
        }

        return view
    }
}
