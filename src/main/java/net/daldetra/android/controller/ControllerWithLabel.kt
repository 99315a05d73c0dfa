/*
 * Holds a BaseController together with an Int label value and returns only the controller through
 * its getter.
 */
package net.daldetra.android.controller

import net.daldetra.android.controller.base.BaseController

class ControllerWithLabel(private val controller: BaseController, private val backButtonLabel: Int) {
    fun getController(): BaseController {
        return controller
    }
}
