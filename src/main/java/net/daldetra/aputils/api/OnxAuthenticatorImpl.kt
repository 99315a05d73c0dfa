/*
 * Runs an OAuth authorization-code login with AppAuth and keeps the AuthState as JSON in the app's
 * files directory. startLogin fetches the discovery configuration, starts a fresh AuthState, saves
 * it and launches the authorization intent. The caller then passes the result to
 * handleAuthResponse, which updates and saves the state, exchanges the code for tokens, and on an
 * IO coroutine saves again and turns the ID token's claims into OnxCredentials. The authState
 * field and the file are kept in step on every change, and shutdown releases the service.
 */
package net.daldetra.aputils.api

import android.app.Activity
import android.net.Uri
import com.auth0.android.jwt.JWT
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import common.R
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.AuthorizationService
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.ResponseTypeValues
import timber.log.Timber
import java.io.File
import java.util.Date

class OnxAuthenticatorImpl(
    private val context: Activity,
    private val coroutineScope: CoroutineScope,
    appUrlScheme: String
) : OnxAuthenticator {
    private val redirectUri = Uri.parse("$appUrlScheme://auth")

    /**
     * Lazy, so the service is created on first use; shutdown also touches it, which creates one if
     * none was made yet.
     */
    private val oauthService: AuthorizationService by lazy {
        AuthorizationService(context)
    }

    private var authState: AuthState? = null
    private val authStatePath = "${context.filesDir.path}/AuthState.json"

    /**
     * A missing or unreadable file only gets logged, so construction never fails and authState
     * stays null.
     */
    init {
        try {
            loadAuthState()
        } catch (ex: Exception) {
            Timber.e(ex, "Error initializing")

            println("Error initializing OnxAuthenticator: ${ex.message}")
            ex.printStackTrace()
        }
    }

    override fun startLogin(activityOrFragment: ActivityResultStarter, requestCode: Int, prompt: String?, loginHint: String?, errorHandler: (AuthorizationException) -> Unit) {
        // An override URL from ApiClient takes priority over the built-in resource. If both the
        // configuration and the exception come back null, nothing is called.
        AuthorizationServiceConfiguration.fetchFromUrl(Uri.parse(ApiClient.oauthConfigUrl ?: context.getString(R.string.oauth_config_url))) { serviceConfig, ex ->
            if (ex != null) {
                errorHandler(ex)
            } else if (serviceConfig != null) {
                // Replaces any state loaded at startup, so each login begins from the freshly
                // fetched configuration.
                authState = AuthState(serviceConfig)
                saveAuthState()

                val authRequestBuilder = AuthorizationRequest.Builder(
                    serviceConfig,
                    context.getString(R.string.oauth_client_id),
                    ResponseTypeValues.CODE,
                    redirectUri
                )

                authRequestBuilder.setScope("openid email profile")

                // The hint and prompt are added only when they are non-null, so the server's
                // defaults apply otherwise.
                if (loginHint != null) {
                    authRequestBuilder.setLoginHint(loginHint)
                }

                if (prompt != null) {
                    authRequestBuilder.setPrompt(prompt)
                }

                val authRequest = authRequestBuilder.build()
                val authIntent = oauthService.getAuthorizationRequestIntent(authRequest)
                // The result arrives in the caller's activity result, and the caller must hand it
                // to handleAuthResponse.
                activityOrFragment.startActivityForResult(authIntent, requestCode)
            }

        }

    }

    override suspend fun handleAuthResponse(
        authResponse: AuthorizationResponse?,
        authException: AuthorizationException?,
        resultHandler: suspend (credentials: OnxCredentials?, exception: AuthorizationException?) -> Unit
    ) {
        // The property is copied to a local because it is a var, and the null check needs a stable
        // value to smart-cast.
        val capturedAuthState = authState
        if (capturedAuthState == null) {
            authState = AuthState(authResponse, authException)
        }
        else {
            capturedAuthState.update(authResponse, authException)
        }

        saveAuthState()

        // An exception wins over a response. If both are null, resultHandler is never called.
        if (authException != null) {
            resultHandler(null, authException)
        }
        else if (authResponse != null) {
            oauthService.performTokenRequest(authResponse.createTokenExchangeRequest(), { tokenResponse, tokenException ->
                coroutineScope.launch(Dispatchers.IO) {
                    authState?.update(tokenResponse, tokenException)

                    // The refresh token itself is never written to the log
                    Timber.d("clientSecretExpirationTime=${authState?.clientSecretExpirationTime?.let { Date(it) }} accessTokenExpirationTime=${authState?.accessTokenExpirationTime?.let { Date(it) }} refreshToken=${authState?.refreshToken?.let { "<redacted>" }}")

                    saveAuthState()

                    // With no ID token, claims is null and the credentials are null. Missing email
                    // or name claims become empty strings.
                    val jwt = tokenResponse?.idToken?.let { JWT(it) }
                    val claims = jwt?.claims
                    val onxUser = if (claims != null) {
                        OnxCredentials(
                            tokenResponse?.accessToken ?: "",
                            claims["email"]?.asString() ?: "",
                            claims["name"]?.asString() ?: ""
                        )
                    } else null

                    // The token exception is passed through as given, so the handler can receive
                    // null credentials together with a null exception.
                    resultHandler(onxUser, tokenException)
                }
            })
        }
    }

    private fun loadAuthState() {
        val authStateFile = File(authStatePath)

        // With no file, authState stays as it was.
        if (authStateFile.exists()) {
            val authStateJson = authStateFile.readText()
            authState = AuthState.jsonDeserialize(authStateJson)
        }
    }

    private fun saveAuthState() {
        val capturedAuthState = authState

        if (capturedAuthState != null) {
            val authStateJson = capturedAuthState.jsonSerializeString()
            val authStateFile = File(authStatePath)
            authStateFile.writeText(authStateJson)
        }
        else {
            val authStateFile = File(authStatePath)
            if (authStateFile.exists()) {
                authStateFile.delete()
            }
        }
    }

    override fun shutdown() {
        // After this call, the lazy property still returns the same, now disposed, service.
        oauthService.dispose()
    }

}
