/*
 * Declares a single no-argument callback that implementers supply through run().
 */
package net.daldetra.android.controller.profile

interface TodoCallback {
    fun run()
}
