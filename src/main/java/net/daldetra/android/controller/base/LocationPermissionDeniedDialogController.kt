/*
 * Asks the user to open settings after location permission was refused. BaseController shows it
 * from onRequestPermissionsResult, passing a handler that opens this app's details settings for a
 * result. The first button runs that handler and then dismisses the dialog.
 */
package net.daldetra.android.controller.base

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.hikingproject.android.R

/**
 * Dialog letting the user know that we must have location permission
 */
class LocationPermissionDeniedDialogController(
    private val settingsHandler: () -> Unit,
    detachCallback: (() -> Unit)? = null
) : ApDialogController(detachCallback) {

    //No-arg constructor with no-op handlers
    constructor() : this({}, {})

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = super.onCreateView(inflater, container)

        headTextView.text = resources?.getString(R.string.dialog_location_permission_denied_head)

        bodyTextView.text = resources?.getString(R.string.dialog_location_permission_denied_body)

        firstButton.text = resources?.getString(R.string.action_settings)
        firstButton.setOnClickListener {
            settingsHandler()
            // The handler runs before dismissSelf, so the settings activity is started while this
            // dialog is still on its router.
            dismissSelf()
        }

        secondButton.text = applicationContext?.getString(R.string.action_cancel)

        return view
    }
}
