/*
 * Each method is a one-line alias for a single Timber call at a fixed priority, and the names
 * group by level: the error, exception, report and e forms log errors, warn, w and warning log
 * warnings, info and i log info, and debug, d, log and logMessage log debug. No method adds tags,
 * filters or state. Until plant adds a tree, Timber has nowhere to send messages, and they are
 * dropped.
 */
package logging

import timber.log.Timber

/**
 * The app's one logger. Every call hands on to Timber, which sends it to the planted trees.
 */
object Logger {

    fun plant(tree: Timber.Tree) {
        Timber.plant(tree)
    }

    fun error(message: String) {
        // With no format arguments, Timber leaves the message as written.
        Timber.e(message)
    }

    fun error(t: Throwable?, message: String, vararg args: Any?) {
        // args are spread into Timber's format arguments, so message is used as a format string
        // when args is not empty.
        Timber.e(t, message, *args)
    }

    fun error(t: Throwable?) {
        Timber.e(t)
    }

    fun e(t: Throwable?, message: String, vararg args: Any?) {
        Timber.e(t, message, *args)
    }

    fun logError(message: String) {
        Timber.e(message)
    }

    fun logError(t: Throwable?, message: String) {
        Timber.e(t, message)
    }

    fun logException(t: Throwable?) {
        Timber.e(t)
    }

    fun logException(t: Throwable?, message: String) {
        Timber.e(t, message)
    }

    fun exception(t: Throwable?) {
        Timber.e(t)
    }

    fun exception(t: Throwable?, message: String) {
        Timber.e(t, message)
    }

    fun report(t: Throwable?, message: String) {
        Timber.e(t, message)
    }

    fun warn(message: String) {
        Timber.w(message)
    }

    fun warn(t: Throwable?, message: String) {
        Timber.w(t, message)
    }

    fun w(message: String) {
        Timber.w(message)
    }

    fun warning(t: Throwable?, message: String) {
        Timber.w(t, message)
    }

    fun info(message: String) {
        Timber.i(message)
    }

    fun i(t: Throwable?, message: String) {
        Timber.i(t, message)
    }

    fun debug(message: String) {
        Timber.d(message)
    }

    fun d(message: String) {
        Timber.d(message)
    }

    fun log(message: String) {
        Timber.d(message)
    }

    fun logMessage(message: String) {
        Timber.d(message)
    }
}
