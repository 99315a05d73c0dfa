package net.daldetra.android.widget

/**
 * A controller that gives ApToolbar the label of the back button shown over it.
 */
interface TitledController {
    val backButtonLabel: String?
}
