/*
 * Names three kinds of deep link the app can tell apart.
 */
package net.daldetra.android

enum class DeepLinkType {
    Trail,
    Featured,
    Login
}
