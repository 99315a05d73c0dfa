/*
 * The property has a null default getter, so implementers need not override it.
 */
package net.daldetra.android.widget

/**
 * A controller that names the back button shown over it in the toolbar; null leaves the generic
 * label.
 */
interface TitledController {
    val backButtonLabel: String?
        get() = null
}
