/*
 * Non-persisted holder of a result type with mutable trail and area lists.
 */
package app.model

class SearchResults {
    var resultType: String = ""
    val trails: MutableList<SortableTrailItem> = mutableListOf()
    val areas: MutableList<AreaSearchItem> = mutableListOf()
}
