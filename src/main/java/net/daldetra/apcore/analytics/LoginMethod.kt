package net.daldetra.apcore.analytics

/**
 * Analytics value indicating the login method
 */
enum class LoginMethod {
    /**
     * Each value names the sign-in method reported to analytics.
     */
    EMAIL,
    FACEBOOK,
    ONX
}
