package net.daldetra.android.controller.base

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.hikingproject.android.R
import net.daldetra.android.controller.LoginEvent
import net.daldetra.android.controller.trail.TrailDetailController
import net.daldetra.apcore.AppCore
import org.greenrobot.eventbus.EventBus

class LoginRequiredDialogController(private val action: TrailDetailController.PendingAction, private val isGem: Boolean = false, detachCallback: (() -> Unit)? = null) : ApDialogController(detachCallback)
{

    constructor() : this(TrailDetailController.PendingAction.Todo)


    private fun onLoginClick(view: View)
    {
        EventBus.getDefault().post(LoginEvent())
        dismissSelf()
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View
    {
        val view = super.onCreateView(inflater, container)

        // This fills the format argument of both the head and body strings. isGem wins over the
        // action check.
        var actionText: String?
        if(this.isGem)
        {
            actionText = applicationContext?.getString(R.string.login_required_gem)
        }
        else if(this.action == TrailDetailController.PendingAction.PhotoRating)
        {
            actionText = applicationContext?.getString(R.string.login_required_photo)
        }
        else
        {
            // Null when no sport is set. String formatting then shows "null" in the text.
            actionText = AppCore.sport?.accessName?.toLowerCase()
        }

        val head = applicationContext?.getString(this.action.headStringRes, actionText)
        val body = applicationContext?.getString(this.action.bodyStringRes, actionText)

        headTextView!!.text = head
        bodyTextView!!.text = body

        // The button keeps its label from the layout.
        firstButton!!.setOnClickListener { v -> onLoginClick(v) }
        secondButton!!.visibility = View.GONE

        return view
    }
}
