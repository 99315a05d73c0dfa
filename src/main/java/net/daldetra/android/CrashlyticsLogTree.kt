/*
 * Sends Timber log calls of every priority except VERBOSE, DEBUG and INFO to Firebase Crashlytics
 * as recorded exceptions, first storing the priority, tag and message as custom keys.
 */
package net.daldetra.android

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics

class CrashlyticsLogTree: timber.log.Timber.Tree() {

    override fun log(priority: Int, tag: String?, message: String, t:Throwable?) {

        if(priority == Log.DEBUG || priority == Log.INFO || priority == Log.VERBOSE){
            // Only warnings and errors are reported
            return
        }

        FirebaseCrashlytics.getInstance().setCustomKey(KEY_PRIORITY, priority)
        if (tag != null) {
            FirebaseCrashlytics.getInstance().setCustomKey(KEY_TAG, tag)
        }
        if (message != null) {
            FirebaseCrashlytics.getInstance().setCustomKey(KEY_MESSAGE, message)
        }
        // Without a throwable, an Exception built from the message is recorded instead, so each
        // warning or error still produces a report.
        FirebaseCrashlytics.getInstance().recordException(t ?: Exception(message))
    }

    companion object {
        private const val KEY_PRIORITY = "priority"
        private const val KEY_TAG = "tag"
        private const val KEY_MESSAGE = "message"
    }

}
