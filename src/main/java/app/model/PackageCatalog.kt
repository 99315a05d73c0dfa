/*
 * Holds a list of area search items, a list of sortable trail items and a name, and hands the
 * lists out as read-only types.
 */
package app.model

class PackageCatalog
{
    private val entries = mutableListOf<AreaSearchItem>()
    private val weights = mutableListOf<SortableTrailItem>()

    private var name: String = ""

    fun getEntries(): List<AreaSearchItem>
    {
        // Returns the live backing list rather than a copy, so callers see later changes.
        return this.entries
    }

    fun getWeights(): List<SortableTrailItem>
    {
        return this.weights
    }

    fun setName(text: String)
    {
        this.name = text
    }
}
