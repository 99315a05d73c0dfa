/*
 * Lets a screen expose the name analytics reports it under.
 */
package oc

/**
 * A screen as analytics reports it: the name it is reported under.
 */
interface PhotoMenu {
    val screenName: String
}
