/*
 * A function object that logs any Throwable it receives as an error from the package status
 * Flowable in AreaController.loadData.
 */
package net.daldetra.android.controller.area

import logging.Logger

internal object AreasControllerLoadDataStatusSubscriptionClosure1x1 : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        Logger.error(e, "Error in Flowable for package status in AreaController.loadData")
    }
}
