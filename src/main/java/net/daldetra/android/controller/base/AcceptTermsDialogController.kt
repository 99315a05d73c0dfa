/*
 * Shows the shared dialog as a one-button terms prompt: the OK button posts a LoginEvent on the
 * default EventBus and then closes the dialog, while the second button is hidden.
 */
package net.daldetra.android.controller.base

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.hikingproject.android.R
import net.daldetra.android.controller.LoginEvent
import org.greenrobot.eventbus.EventBus

class AcceptTermsDialogController(detachCallback: (() -> Unit)? = null) : ApDialogController(detachCallback)
{

    private fun onAcceptClick(view: View)
    {
        // Posted before dismissSelf pops this controller from the router.
        EventBus.getDefault().post(LoginEvent())
        dismissSelf()
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View
    {
        val view = super.onCreateView(inflater, container)

        this.headTextView!!.text = applicationContext?.getString(R.string.logged_out_accept_terms_head)
        this.bodyTextView!!.text = applicationContext?.getString(R.string.logged_out_accept_terms_body)

        this.firstButton!!.text = applicationContext?.getString(R.string.dialog_button_ok)
        this.firstButton!!.setOnClickListener { v -> onAcceptClick(v) }

        this.secondButton!!.visibility = View.GONE

        return view
    }
}
