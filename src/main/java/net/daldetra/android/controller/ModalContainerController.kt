package net.daldetra.android.controller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.e_2
import com.bluelinelabs.conductor.f_2
import com.hikingproject.android.R

/**
 * Holds one child controller in a child container, with a modal container layered above it.
 */
open class ModalContainerController : Controller {
    protected lateinit var childContainer: FrameLayout
    protected lateinit var modalContainer: FrameLayout
    private var childController: Controller? = null

    companion object {
        private val TAG = "ChildController"
    }

    constructor()

    constructor(args: Bundle) : super(args)

    constructor(childController: Controller) : this() {
        this.childController = childController
    }

    fun dismissModal() {
        if (modalRouter.t()) {
            modalRouter.M()
        }
    }

    /**
     * This looks up the router on every read; it needs f1 to have set the container first.
     */
    protected val childRouter: e_2
        get() = A0(childContainer)

    val modalRouter: e_2
        get() = A0(modalContainer)

    /**
     * Modals are pushed onto the modal router, which keeps its root controller, so the first modal
     * can also be popped.
     */
    fun showModal(controller: Controller) {
        modalRouter.S(f_2.k(controller).g(w1.b_2()).e(w1.b_2()))
    }

    override fun f1(inflater: LayoutInflater, container: ViewGroup): View {
        val view = inflater.inflate(R.layout.controller_container, container, false)
        childContainer = view.findViewById(R.id.child_controller)
        modalContainer = view.findViewById(R.id.modal_controller)

        modalRouter.d0(true)

        val controller = childController
        if (controller != null) {
            // The child is attached only when the router is empty, so it is not added twice when
            // the view is built again.
            if (!childRouter.t()) {
                childRouter.e0(f_2.k(controller).i(TAG))
            }
        }
        // The view is kept while detached, so the child router survives tab and stack changes.
        I1(Controller.RetainViewMode.RETAIN_DETACH)
        return view
    }
}
