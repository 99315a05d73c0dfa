/*
 * Checked exception carrying a message, optionally wrapping a causing exception.
 */
package net.daldetra.android.controller.onboarding

class FacebookExpressLoginInfoException : Exception {
    constructor(message: String) : super(message)
    /**
     * Passes e on as the cause, kept for stack traces.
     */
    constructor(message: String, e: Exception) : super(message, e)
}
