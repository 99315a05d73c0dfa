/*
 * Suspending function object that runs a search with whatever text the controller's search field
 * holds.
 */
package net.daldetra.android.controller.search

import kotlinx.coroutines.CoroutineScope

internal class SearchControllerOnCreateViewOnTextChangedClosure2x1(
    private val controller: SearchController
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The text is read when invoked, not when built.
        val searchText = controller.searchEditText.text.toString()
        controller.search(searchText)
    }
}
