/*
 * Shows a dialog asking the user to accept terms before continuing. It reuses the DialogController
 * layout and its text views, and pressing OK posts a LoginEvent on the default EventBus, then
 * closes the dialog.
 */
package app.screen

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.hikingproject.android.R
import fa.BackgroundAction
import org.greenrobot.eventbus.EventBus
import net.daldetra.android.controller.LoginEvent

class AcceptTermsController(detachCallback: BackgroundAction<Unit>? = null) : DialogController(detachCallback) {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        var tempView = super.onCreateView(inflater, container)
        headTextView.setText(applicationContext?.getString(R.string.logged_out_accept_terms_head))
        bodyTextView.setText(applicationContext?.getString(R.string.logged_out_accept_terms_body))
        firstButton.setText(applicationContext?.getString(R.string.dialog_button_ok))
        firstButton.setOnClickListener {
            EventBus.getDefault().post(LoginEvent())
            close()
        }
        // The base class wires this button to close, so it is hidden to leave OK as the only
        // choice.
        secondButton.setVisibility(View.GONE)
        return tempView
    }
}
