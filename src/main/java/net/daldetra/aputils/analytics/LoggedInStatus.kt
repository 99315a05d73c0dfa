/*
 * Declares a two-valued enum with the constants NotLoggedIn and LoggedIn.
 */
package net.daldetra.aputils.analytics

public enum class LoggedInStatus {
    NotLoggedIn,
    LoggedIn
}
