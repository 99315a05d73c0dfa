package app.model

class SearchResults {
    var query: String = ""
    /**
     * Both lists start empty and are filled in place, never replaced.
     */
    val routes: MutableList<RankedItem> = mutableListOf()
    val items: MutableList<AreaSearchItem> = mutableListOf()
}
