/*
 * Callback contract with one hook for completed setup and one for a Throwable error.
 */
package net.daldetra.android.activity

interface SetupListener {
        fun onSetupComplete()

        fun onError(t: Throwable)
    }
