package net.daldetra.aputils.api

/**
 * The signed-in user as the server returns it from the login calls and as the preferences store it.
 * memberSince is the account's creation time in seconds.
 */
data class OnxUser(
    val id: Long,
    val email: String,
    val firstName: String,
    val lastName: String,
    val avatar: String? = null,
    val isAdministrator: Boolean = false,
    val memberSince: Long = 0,
    val points: Int = 0,
    val termsAccepted: Boolean = false,
    val onxId: String? = null,
    val isWebAccount: Boolean = false
)
