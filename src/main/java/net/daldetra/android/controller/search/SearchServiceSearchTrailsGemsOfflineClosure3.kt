/*
 * Passes a list of trail items, fixed at construction, to the result handler; the scope argument
 * is not used.
 */
package net.daldetra.android.controller.search

import kotlinx.coroutines.CoroutineScope
import app.model.SortableTrailItem

internal class SearchServiceSearchTrailsGemsOfflineClosure3(
        private val trailGemResultsHandler: (trailSearchItems : List<SortableTrailItem>) -> Unit,
        private val trailSearchItems: List<SortableTrailItem>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Runs on the caller's dispatcher, since no context switch is made.
        trailGemResultsHandler(trailSearchItems)
    }
}
