/*
 * Declares a two-valued enum with the constants Authorized and NotAuthorized.
 */
package net.daldetra.aputils.analytics

public enum class LocationAuthorization {
    Authorized,
    NotAuthorized
}
