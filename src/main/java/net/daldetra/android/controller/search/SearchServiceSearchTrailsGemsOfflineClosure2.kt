/*
 * Suspends until an already created deferred list of trail items is ready, then passes that list
 * to the result handler.
 */
package net.daldetra.android.controller.search

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import app.model.SortableTrailItem

internal class SearchServiceSearchTrailsGemsOfflineClosure2(
        private val trailGemResultsHandler: (trailSearchItems : List<SortableTrailItem>) -> Unit,
        private val trailsDeferred: Deferred<List<SortableTrailItem>>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // If the deferred failed, await rethrows its exception and the handler is never called.
        val trailGemList: List<SortableTrailItem> = trailsDeferred.await()
        trailGemResultsHandler(trailGemList)
    }
}
