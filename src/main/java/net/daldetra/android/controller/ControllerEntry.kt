package net.daldetra.android.controller

import net.daldetra.android.controller.base.BaseController

/**
 * Defines an entry that pairs a controller with the label for the back button
 */
class ControllerEntry(val controller: BaseController, private val backButtonLabel: Int)
