/*
 * A contract for the partner OAuth sign-in in two steps: startLogin opens the provider's page
 * through an ActivityResultStarter under a request code, and the result that comes back is passed
 * to handleAuthResponse, which suspends.
 */
package net.daldetra.aputils.api

import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationResponse

/**
 * The partner OAuth sign-in: startLogin opens the provider's sign-in for a result, and
 * handleAuthResponse exchanges the returned code and hands the credentials (or the error) to the
 * handler.
 */
interface OnxAuthenticator {
    fun startLogin(
        starter: ActivityResultStarter,
        requestCode: Int,
        prompt: String?,
        loginHint: String?,
        errorHandler: (AuthorizationException) -> Unit
    )

    suspend fun handleAuthResponse(
        authResponse: AuthorizationResponse?,
        authException: AuthorizationException?,
        handler: suspend (credentials: OnxCredentials?, exception: AuthorizationException?) -> Unit
    )

    fun shutdown()
}
