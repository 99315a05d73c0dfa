/*
 * Suspending function object that waits 100 ms, then posts a GemEvent with the gem item's id and
 * position on the default EventBus.
 */
package net.daldetra.android.controller.search

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import app.model.GemSearchItem
import net.daldetra.apcore.models.toLatLng
import net.daldetra.android.controller.GemEvent
import org.greenrobot.eventbus.EventBus

internal class SearchControllerSelectionListenerGemSelectedClosure1x1(
    private val item: GemSearchItem
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Short pause before the selection is posted
        delay(100)
        // Id and position are read after the delay, from the item as it is then.
        EventBus.getDefault().post(GemEvent(item.id, item.toLatLng()))
    }
}
