/*
 * Declares the single query a tab host answers for its pages.
 */
package net.daldetra.android.controller.home

/**
 * Lets the explore tab ask its tab host whether it is the page on screen.
 */
interface HomeTabCheck {
    fun isCurrentTab(): Boolean
}
