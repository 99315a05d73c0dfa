/*
 * Holds the three values of a finished partner sign-in, read through accessor methods rather than
 * public properties.
 */
package net.daldetra.aputils.api

/**
 * What the partner OAuth sign-in yields: its access token and the email and full name of its id
 * token. The server takes the token for loginWithOnx and connectAccount.
 */
class OnxCredentials(
    private val accessToken: String,
    private val email: String,
    private val fullName: String
) {
    fun accessToken(): String = accessToken

    fun email(): String = email

    fun fullName(): String = fullName
}
