package net.daldetra.android.controller.search

import kotlinx.coroutines.CoroutineScope
import app.model.RankedItem

/**
 * Hands an already computed trail and gem list to the handler without further work.
 */
internal class SearchServiceSearchTrailsGemsOfflineClosure3(
        private val trailGemResultsHandler: (trailSearchItems : List<RankedItem>) -> Unit,
        private val trailSearchItems: List<RankedItem>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        trailGemResultsHandler(trailSearchItems)
    }
}
