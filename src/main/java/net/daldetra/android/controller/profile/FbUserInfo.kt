/*
 * Holds one user's profile fields and a token as immutable strings.
 */
package net.daldetra.android.controller.profile

data class ProfileInfo(val email: String, val firstName: String, val lastName: String,
                      val fbId: String, val location: String, val link: String, val token: String)
