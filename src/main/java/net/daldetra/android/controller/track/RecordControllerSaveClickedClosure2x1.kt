/*
 * Counts trails near a start location in the data realm and, if there is at least one, shows a
 * workflow modal for that location on the main dispatcher.
 */
package net.daldetra.android.controller.track

import geo.GeoPoint
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.daldetra.android.controller.WorkflowController
import net.daldetra.android.controller.trail.TrailsNearController
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.openDataRealm

internal class RecordControllerSaveClickedClosure2x1(
        private val startLocation: GeoPoint,
        private val controller: RecordController
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        var hasTrailsNear = false
        // use closes the realm even if the query throws, and only the boolean result leaves the
        // block.
        AppCore.openDataRealm().use { realm ->
            TrailsNearController.buildQuery(realm, startLocation)?.let { query ->
                hasTrailsNear = query.count() > 0L
            }
        }
        if (hasTrailsNear) {
            withContext(Dispatchers.Main) {
                controller.showModal(WorkflowController.newInstance(startLocation))
            }
        }
    }
}
