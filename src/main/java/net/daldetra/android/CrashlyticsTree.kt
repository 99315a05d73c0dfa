/*
 * Sends Timber log calls to Crashlytics for every priority except verbose, debug and info, setting
 * priority, tag and message as custom keys before recording an exception.
 */
package net.daldetra.android

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import timber.log.Timber

class CrashlyticsTree : Timber.Tree() {

    companion object {
        private const val KEY_PRIORITY = "priority"
        private const val KEY_TAG = "tag"
        private const val KEY_MESSAGE = "message"
    }

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        // don't report if priority is verbose, debug, or info
        if (priority != Log.VERBOSE && priority != Log.DEBUG && priority != Log.INFO) {
            FirebaseCrashlytics.getInstance().setCustomKey(KEY_PRIORITY, priority)
            if (tag != null) {
                FirebaseCrashlytics.getInstance().setCustomKey(KEY_TAG, tag)
            }
            if (message != null) {
                FirebaseCrashlytics.getInstance().setCustomKey(KEY_MESSAGE, message)
            }

            // With no throwable, an Exception built from the message is recorded instead, so the
            // entry still appears as a non-fatal report.
            FirebaseCrashlytics.getInstance().recordException(t ?: Exception(message))
        }
    }

}
