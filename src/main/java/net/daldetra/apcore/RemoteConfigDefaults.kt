/*
 * Holds one map whose keys must match the Remote Config parameter names exactly, since a misspelt
 * key would leave that parameter with no in-app default; values are typed Long, Boolean and
 * String.
 */
package net.daldetra.apcore

/**
 * Remote Config values in force until a fetch activates others: the same values RemoteConfigManager
 * falls back to when a key is missing, so the login prompt and the partner buttons stay off and the
 * terms and privacy texts have no dated rule.
 */
object RemoteConfigDefaults {
    val defaults: Map<String, Any> = mapOf(
        "showLoginOnLaunchCount" to Long.MAX_VALUE,
        "showOnxLogin" to false,
        "showOnxButtonTrailPreviewCard" to false,
        "showOnxButtonTrailDetailsHeader" to false,
        "termsOfUseCustomText" to "",
        "privacyPolicyCustomText" to ""
    )
}
