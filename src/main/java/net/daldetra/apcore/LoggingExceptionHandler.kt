/*
 * A coroutine exception handler that logs each uncaught exception with the class name of the
 * owning ApService. It does not rethrow.
 */
package net.daldetra.apcore

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.AbstractCoroutineContextElement
import logging.Logger

/**
 * Logs exceptions thrown in coroutines
 */
internal class LoggingExceptionHandler(key: CoroutineExceptionHandler.Key, val service: ApService): AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Logger.error(exception, "Error in coroutine from ${service::class.java.name}")
    }
}
