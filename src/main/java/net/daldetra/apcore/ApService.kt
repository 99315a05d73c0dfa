/*
 * Gives each subclassed Android service a coroutine scope on the main thread that is tied to the
 * service's lifetime. Coroutines launched from it run under one Job, and any uncaught failure is
 * logged with the concrete service class name.
 */
package net.daldetra.apcore

import android.app.Service
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import logging.Logger

abstract class ApService : Service(), CoroutineScope {
    private val job = Job()
    private val exceptionHandler = ServiceExceptionHandler(this)
    override val coroutineContext: CoroutineContext = job + Dispatchers.Main + exceptionHandler

    override fun onDestroy() {
        super.onDestroy()
        // Cancels every coroutine still running in this scope, so none of them outlives the
        // destroyed service.
        job.cancel()
    }


    private class ServiceExceptionHandler(val service: ApService) :
        AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Logger.error(exception, "Error in coroutine from " + service.javaClass.name)
        }
    }
}
