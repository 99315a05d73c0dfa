/*
 * Shows a message dialog with its top image visible and both buttons hidden, so it closes only
 * through the glass or the close button. Head and optional body text come from string resource
 * ids. A head id of 0 sets no text, and a failed lookup shows a fixed error message instead.
 */
package app.screen

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import fa.BackgroundAction
import logging.Logger

class MessageDialogController(private val headStringId: Int, private val bodyStringId: Int? = null, detachCallback: BackgroundAction<Unit>? = null) : DialogController(detachCallback) {

    constructor() : this(0)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        var tempView = super.onCreateView(inflater, container)
        topImageView.setVisibility(View.VISIBLE)
        if (headStringId != 0) {
            try {
                headTextView.setText(applicationContext?.getString(headStringId))
                if (bodyStringId != null) {
                    bodyTextView.setText(applicationContext?.getString(bodyStringId))
                }
            } catch (e: Exception) {
                Logger.logException(e)
                headTextView.setText("Error")
                bodyTextView.setText("Message not found")
            }
        }
        firstButton.setVisibility(View.GONE)
        secondButton.setVisibility(View.GONE)
        return tempView
    }
}
