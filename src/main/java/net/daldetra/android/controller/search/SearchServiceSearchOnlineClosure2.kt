/*
 * Runs an online search for one string and hands the area results and the trail results to two
 * separate callbacks on the main dispatcher. Failures are logged rather than passed on.
 */
package net.daldetra.android.controller.search

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.model.AreaSearchItem
import app.model.SortableTrailItem
import net.daldetra.apcore.AppCore
import logging.Logger

internal class SearchServiceSearchOnlineClosure2(
        private val searchString: String,
        private val areaResultsHandler: (areaSearchItems : List<AreaSearchItem>) -> Unit,
        private val trailsGemsResultsHandler: (trailSearchItems : List<SortableTrailItem>) -> Unit
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // If appInfo is null, then results is null and neither handler runs.
            val results = AppCore.appInfo?.search(searchString)
            withContext(Dispatchers.Main) {
                results?.let {
                    // At most the first five area results are handed on
                    areaResultsHandler(if (it.areas.size > 5) it.areas.subList(0, 5) else it.areas)
                    trailsGemsResultsHandler(it.trails)
                }
            }
        } catch (err: Exception) {
            // Exceptions from the search or from either handler end up here. They are logged and
            // not rethrown.
            Logger.log("Error from search api: ${err.message}")
        }
    }
}
