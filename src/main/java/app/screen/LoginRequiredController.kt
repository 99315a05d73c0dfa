package app.screen

import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.hikingproject.android.R
import fa.BackgroundAction
import org.greenrobot.eventbus.EventBus
import net.daldetra.android.controller.LoginEvent
import net.daldetra.android.controller.trail.TrailDetailController
import net.daldetra.apcore.AppCore
import logging.Logger

class LoginRequiredController(private val action: TrailDetailController.PendingAction, private val isGem: Boolean = false, detachCallback: BackgroundAction<Unit>? = null) : DialogController(detachCallback) {

    constructor() : this(TrailDetailController.PendingAction.Todo)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        var tempView = super.onCreateView(inflater, container)
        // Chooses the text fed into the head and body format strings: gem and photo-rating cases
        // use fixed strings, otherwise the lower-cased access name of the current sport, which may
        // be null.
        var messageInput: String? = null
        if (isGem) {
            messageInput = applicationContext?.getString(R.string.login_required_gem)
        } else if (action == TrailDetailController.PendingAction.PhotoRating) {
            messageInput = applicationContext?.getString(R.string.login_required_photo)
        } else {
            messageInput = AppCore.sport?.accessName?.toLowerCase()
        }
        // messageInput fills the format argument of the action's head and body resources.
        headTextView.setText(applicationContext?.getString(action.headStringRes, messageInput))
        bodyTextView.setText(applicationContext?.getString(action.bodyStringRes, messageInput))
        firstButton.setOnClickListener {
            EventBus.getDefault().post(LoginEvent())
            close()
        }
        secondButton.setOnClickListener {
            try {
                // A missing sport throws here and is logged rather than crashing the click
                // handler.
                val sport = AppCore.sport!!
                // Builds the signup URL from the sport's base URL, e.g. base +
                // "/auth/login?action=emailForm&type=mobileSignup".
                var url = sport.baseUrl + "/auth/login?action=emailForm&type=mobileSignup"
                var intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                startActivity(intent)
            } catch (ex: Exception) {
                Logger.logError(ex, "Error launching create account url")
            }
        }
        return tempView
    }
}
