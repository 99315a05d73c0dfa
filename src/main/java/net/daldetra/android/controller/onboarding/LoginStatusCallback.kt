/*
 * Turns the three outcomes of the Facebook SDK's stored-login check into log lines: found and not
 * found are logged at debug level, while an error is wrapped in FacebookExpressLoginInfoException
 * and sent to the error log, never rethrown.
 */
package net.daldetra.android.controller.onboarding

import com.facebook.AccessToken
import logging.Logger

/**
 * Receives the device's stored Facebook login status when the welcome screen is bound. A failed or
 * missing status leaves the screen's own buttons to sign in; it is only logged.
 */
class LoginStatusCallback : com.facebook.LoginStatusCallback {
    override fun onCompleted(accessToken: AccessToken) {
        Logger.debug("Facebook login status: stored login found")
    }

    override fun onFailure() {
        Logger.debug("Facebook login status: no stored login")
    }

    override fun onError(exception: Exception) {
        Logger.error(FacebookExpressLoginInfoException("Error retrieving Facebook login status", exception))
    }
}
