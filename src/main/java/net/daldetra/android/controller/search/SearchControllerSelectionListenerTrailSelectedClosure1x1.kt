/*
 * Suspending function object that waits 100 ms, then posts a TrailEvent with the trail item's id
 * and LatLng bounds on the default EventBus.
 */
package net.daldetra.android.controller.search

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import app.model.TrailSearchItem
import net.daldetra.apcore.models.toLatLngBounds
import net.daldetra.android.controller.TrailEvent
import org.greenrobot.eventbus.EventBus

internal class SearchControllerSelectionListenerTrailSelectedClosure1x1(
    private val item: TrailSearchItem
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Short pause before the selection is posted
        delay(100)
        // Bounds are computed after the delay, from the item as it is then.
        EventBus.getDefault().post(TrailEvent(item.id, item.toLatLngBounds()))
    }
}
