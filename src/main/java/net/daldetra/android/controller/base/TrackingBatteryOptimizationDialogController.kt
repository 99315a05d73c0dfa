/*
 * Explains battery optimization for tracking. The first button runs the caller's settings handler
 * and then dismisses the dialog, and the second button is labelled skip.
 */
package net.daldetra.android.controller.base

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.hikingproject.android.R

/**
 * Dialog letting the user know about battery optimization for tracking
 */
class TrackingBatteryOptimizationDialogController(
    private val settingsHandler: () -> Unit,
    detachCallback: (() -> Unit)? = null
) : ApDialogController(detachCallback) {

    // No-arg constructor with no-op handlers
    constructor() : this({}, {})

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = super.onCreateView(inflater, container)

        headTextView.text = resources?.getString(R.string.dialog_battery_optimization_head)

        val appName = resources?.getString(R.string.app_name)
        // The body string gets the app name as its only format argument. If resources is null, the
        // body text is set to null.
        bodyTextView.text = resources?.getString(R.string.dialog_battery_optimization_body, appName)

        firstButton.text = resources?.getString(R.string.action_settings)
        firstButton.setOnClickListener {
            settingsHandler()
            dismissSelf()
        }

        // The skip label is read through applicationContext rather than resources.
        secondButton.text = applicationContext?.getString(R.string.skip)

        return view
    }
}
