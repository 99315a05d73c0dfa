package app.screen

import android.os.Bundle
import android.view.View
import com.bluelinelabs.conductor.Controller
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.Dispatchers
import net.daldetra.android.controller.ChildController
import pd.Logger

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
        if (router.t()) {
            router.M()
        }
    }

    open fun shouldReportScreen(): Boolean = true

    /**
     * Delegates to the controller returned by J0, which must be a ChildController or
     * CoroutineController to show the modal; any other type only logs an error.
     */
    fun showModal(c: Controller) {
        val rootView = J0()
        when (rootView) {
            is ChildController -> rootView.showModal(c)
            is CoroutineController -> rootView.showModal(c)
            else -> Logger.error("showModal couldn't find ModalContainerController")
        }

    }

    override fun Y0(view: View) {
        super.Y0(view)
        // Subclasses such as dialogs return false here so opening them does not count as a screen
        // view.
        if (shouldReportScreen()) {
            reportScreen(activity)
        }
    }

    override fun g1() {
        super.g1()
        // Cancelling in g1 stops every coroutine launched from this controller once it is
        // released.
        job.cancel()
    }
}
