package net.daldetra.android.controller.base

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.RouterTransaction
import app.webview.BrowserUrl
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import net.daldetra.android.activity.MainActivity
import net.daldetra.android.controller.ModalContainerController
import web.WebLink

/**
 * Base controller class
 *
 * Includes CoroutineScope and lifecycle handling
 */
abstract class BaseController : Controller, ScreenReporter, CoroutineScope {
    /**
     * SupervisorJob keeps one failed coroutine from cancelling its siblings. It is cancelled in
     * onDestroy, which ends every coroutine launched here.
     */
    private val job = SupervisorJob()
    final override val coroutineContext: CoroutineContext

    private val errorHandler: CoroutineExceptionHandler

    /*
     * Receives the outcome of location permission and location services requests
     */
    open val resultListener: ((Boolean) -> Unit)? = null

    open fun shouldReportScreen() : Boolean {
        return true
    }

    //region Constructors
    constructor() {
        errorHandler = ErrorHandler(this)
        // Coroutines run on the main thread. Uncaught exceptions go to errorHandler, which only
        // logs them.
        coroutineContext = job + Dispatchers.Main + errorHandler
    }

    constructor(args: Bundle?) : super(args) {
        errorHandler = ErrorHandlerAlt(this)
        coroutineContext = job + Dispatchers.Main + errorHandler
    }
    //endregion

    /*
     * Location methods
     */

    /**
     * Check for location permission and request the result if necessary, show dialog if services are unavailable
     *
     * @return A boolean indicating if user already has access to location services or not
     */
    fun checkAndRequestLocationGrantedAndEnabled(): Boolean {
        // Check permission
        if (!isLocationPermissionGranted()) {
            // Returns false at once. The answer arrives later in onRequestPermissionsResult under
            // REQ_LOCATION_PERMISSION.
            requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), BaseController.REQ_LOCATION_PERMISSION)
            return false
        }
        // An exception from the services check is logged, and the method still returns true.
        try {
            // Check locations services
            if (!isLocationServicesEnabled()) {
                showModal(LocationServicesDialogController({
                    // The controller registers for the request code before starting settings, so
                    // the result comes back to onActivityResult here.
                    registerForActivityResult(BaseController.REQ_ENABLE_LOCATIONS)

                    // Now launch the settings activity so the user can interact with it.
                    startActivityForResult(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                        BaseController.REQ_ENABLE_LOCATIONS)
                }))
                return false
            }
        } catch (ex: Exception) {
            timber.log.Timber.e(ex)
        }
        return true
    }

    fun isLocationPermissionGranted() : Boolean {
        // False when there is no activity or it is not a MainActivity.
        return (activity as? MainActivity)?.hasLocationPermission == true
    }

    fun isLocationServicesEnabled() : Boolean {
        return (activity as? MainActivity)?.locationEnabled == true
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        if (requestCode == REQ_LOCATION_PERMISSION) {
            // An empty grantResults array is treated the same as a denial.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                resultListener?.invoke(true)
            } else {
                // On denial resultListener is not invoked. The user is offered settings instead.
                showModal(LocationPermissionDeniedDialogController({
                    startActivityForResult(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity?.packageName, null)),
                        BaseController.REQ_ENABLE_LOCATIONS)
                }))
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /*
     * Convenience modal method
     */

    /**
     * Convenience method to show a modal Controller
     *
     * @param c The modal controller to show
     */
    fun showModal(c: Controller) {
        // The local copy lets the smart casts below work. The call climbs parent controllers until
        // a ModalContainerController is found; with none, it only logs.
        val parentController = parentController
        if (parentController is ModalContainerController) {
            parentController.showModal(c)
        } else if (parentController is BaseController) {
            parentController.showModal(c)
        } else {
            timber.log.Timber.e("showModal couldn't find ModalContainerController")
        }
    }

    /**
     * Opens the link's page in the app's web view, on this controller's router.
     */
    fun openLink(link: WebLink) {
        router.pushController(RouterTransaction.with(BrowserUrl(link.url)))
    }

    /*
     * Activity Result methods
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The result code is ignored; the location services state is checked directly instead
        if (requestCode == REQ_ENABLE_LOCATIONS) {
            // When the activity is not a MainActivity, the result is dropped.
            val mainActivity = activity as? MainActivity
            if (mainActivity != null) {
                mainActivity.updateLocationState()
                // Are location services enabled now that the user has gone through settings?
                if (isLocationServicesEnabled()) {
                    // Launched in this controller's scope, so a destroy during the 2000 ms delay
                    // cancels it. When services are still off, the listener is never called.
                    launch {
                        delay(2000)
                        // Call the listener with success (only if a listener is set)
                        resultListener?.invoke(true)
                    }
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /*
     * Lifecycle
     */

    init {
        // onViewBound follows every view creation, whether the subclass overrides onCreateView
        addLifecycleListener(object : LifecycleListener() {
            override fun postCreateView(controller: Controller, view: View) {
                onViewBound(view)
            }

            override fun preDestroyView(controller: Controller, view: View) {
                onViewUnbound(view)
            }
        })
    }

    /**
     * Called each time a view has been created for this controller, before it is attached
     */
    open fun onViewBound(view: View) {
    }

    /**
     * Called each time this controller's view is about to be destroyed
     */
    open fun onViewUnbound(view: View) {
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        // Subclasses may override shouldReportScreen to skip reportScreen.
        if (shouldReportScreen()) {
            reportScreen(activity)
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Clear any coroutines that were still underway
        job.cancel()
    }

    companion object {
        /**
         * These codes must stay distinct from other request codes routed to the same controller.
         */
        const val REQ_LOCATION_PERMISSION = 67
        const val REQ_ENABLE_LOCATIONS = 71
    }

    open fun dismissSelf() {
        if (router.hasRootController()) {
            router.popCurrentController()
        }
    }

    open fun allowsNavigationBack(): Boolean = true

    open fun usesToolbar(): Boolean = true

    open fun isDrawerEnabled(): Boolean = true

    open fun custom_getIsTabbed(): Boolean = true

    /**
     * Public so a container controller can pass a resume on to the page it shows.
     */
    public override fun onActivityResumed(activity: Activity) {
        super.onActivityResumed(activity)
    }

    /*
     * Exception Handling
     *
     * Logs exceptions thrown in this controller's coroutines
     */
    private class ErrorHandler(private val controller: BaseController) :
        AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        /**
         * Logs only and does not rethrow, so the failure never reaches the caller.
         */
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            timber.log.Timber.e(exception, "Error in coroutine from ${controller.javaClass.name}")
        }
    }

    // Same handler, used by the Bundle constructor
    private class ErrorHandlerAlt(private val controller: BaseController) :
        AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            timber.log.Timber.e(exception, "Error in coroutine from ${controller.javaClass.name}")
        }
    }
}
