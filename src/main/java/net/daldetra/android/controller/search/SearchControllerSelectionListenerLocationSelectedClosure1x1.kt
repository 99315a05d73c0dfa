/*
 * Suspending function object that converts the chosen area to LatLng bounds and posts them at
 * once, with no delay, as a BoundsEvent on the default EventBus.
 */
package net.daldetra.android.controller.search

import kotlinx.coroutines.CoroutineScope
import app.model.AreaSearchItem
import net.daldetra.apcore.models.toLatLngBounds
import net.daldetra.android.controller.BoundsEvent
import org.greenrobot.eventbus.EventBus

internal class SearchControllerSelectionListenerLocationSelectedClosure1x1(
    private val area: AreaSearchItem
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        EventBus.getDefault().post(BoundsEvent(area.toLatLngBounds()))
    }
}
