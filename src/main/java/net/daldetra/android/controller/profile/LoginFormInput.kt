/*
 * Pairs the email and password entered into a login form.
 */
package net.daldetra.android.controller.profile

data class LoginFormInput(val email: String, val password: String)
