/*
 * Defines a one-call callback with no arguments and no result.
 */
package net.daldetra.android.controller.profile

/**
 * Told by RatingController once a rating has been written.
 */
interface RatingListener {
    fun onRatingSaved()
}
