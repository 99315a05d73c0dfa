/*
 * Builds a view with two FrameLayouts, each owning a child router. The child router shows the
 * controller handed to the constructor, and the modal router shows controllers pushed by
 * showModal. Both routers are looked up from their containers on every access, so showModal,
 * dismissModal and the router getters need onCreateView to have run; before that the lateinit
 * containers throw. Only the constructor that takes a Controller sets a child; with the others the
 * child container stays empty.
 */
package net.daldetra.android.controller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.hikingproject.android.R

/**
 * Holds one child controller in a child container, with a modal container layered above it.
 */
open class ModalContainerController : Controller {
    protected lateinit var childContainer: FrameLayout
    protected lateinit var modalContainer: FrameLayout
    /**
     * Held only in this instance; a controller built through the Bundle constructor has it null
     * and shows no child.
     */
    private var childController: Controller? = null

    companion object {
        /**
         * Tags the child's root transaction, so childRouter.getControllerWithTag can find it.
         */
        private val TAG = "ChildController"
    }

    constructor()

    constructor(args: Bundle) : super(args)

    constructor(childController: Controller) : this() {
        this.childController = childController
    }

    fun dismissModal() {
        if (modalRouter.hasRootController()) {
            modalRouter.popCurrentController()
        }
    }

    /**
     * This looks up the router on every read; it needs onCreateView to have set the container first.
     */
    protected val childRouter: Router
        get() = getChildRouter(childContainer)

    val modalRouter: Router
        get() = getChildRouter(modalContainer)

    /**
     * Modals are pushed onto the modal router, which keeps its root controller, so the first modal
     * can also be popped.
     */
    fun showModal(controller: Controller) {
        modalRouter.pushController(RouterTransaction.with(controller).pushChangeHandler(com.bluelinelabs.conductor.changehandler.FadeChangeHandler()).popChangeHandler(com.bluelinelabs.conductor.changehandler.FadeChangeHandler()))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = inflater.inflate(R.layout.controller_container, container, false)
        childContainer = view.findViewById(R.id.child_controller)
        modalContainer = view.findViewById(R.id.modal_controller)

        // Lets the last modal be popped, so dismissModal can leave the modal layer empty and
        // hasRootController false.
        modalRouter.setPopsLastView(true)

        val controller = childController
        if (controller != null) {
            // The child is attached only when the router is empty, so it is not added twice when
            // the view is built again.
            if (!childRouter.hasRootController()) {
                childRouter.setRoot(RouterTransaction.with(controller).tag(TAG))
            }
        }
        // The view is kept while detached, so the child router survives tab and stack changes.
        setRetainViewMode(Controller.RetainViewMode.RETAIN_DETACH)
        return view
    }
}
