package net.daldetra.android.controller

import app.screen.CoroutineController

/**
 * Defines an entry that pairs a controller with the label for the back button
 */
class ControllerEntry(val controller: CoroutineController, private val backButtonLabel: Int)
