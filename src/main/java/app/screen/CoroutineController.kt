package app.screen

import android.os.Bundle
import android.view.View
import com.bluelinelabs.conductor.Controller
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import net.daldetra.android.controller.ModalContainerController
import logging.Logger
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.Dispatchers

abstract class CoroutineController : Controller, ScreenReporter, CoroutineScope {
    constructor() : super() {}

    constructor(args: Bundle?) : super(args) {}

    private val job = SupervisorJob()
    private val exceptionHandler = CoroutineExceptionHandler { ctx, e -> Logger.logError(e, "Error in coroutine from " + this::class.java.name) }

    /**
     * Children of job inherit its cancellation, and failures in them are logged by
     * exceptionHandler instead of propagating.
     */
    override val coroutineContext: CoroutineContext = job + Dispatchers.Main + exceptionHandler

    open fun close() {
        // Only pops when the router reports it can; a controller alone on its stack is left in
        // place.
        if (router.hasRootController()) {
            router.popCurrentController()
        }
    }

    open fun shouldReportScreen(): Boolean = true

    /**
     * Delegates to the controller returned by parentController, which must be a ChildController or
     * CoroutineController to show the modal; any other type only logs an error.
     */
    fun showModal(c: Controller) {
        val rootView = parentController
        when (rootView) {
            is ModalContainerController -> rootView.showModal(c)
            is CoroutineController -> rootView.showModal(c)
            else -> Logger.error("showModal couldn't find ModalContainerController")
        }

    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        // Subclasses such as dialogs return false here so opening them does not count as a screen
        // view.
        if (shouldReportScreen()) {
            reportScreen(activity)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling in onDestroy stops every coroutine launched from this controller once it is
        // released.
        job.cancel()
    }
}
