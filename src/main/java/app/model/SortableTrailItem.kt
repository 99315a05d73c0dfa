package app.model

interface SortableTrailItem : Comparable<SortableTrailItem>
{
    fun getWeight(): Float
    fun getRank(): Int

    override fun compareTo(other: SortableTrailItem): Int
    {
        // Score is weight times rank, e.g. 2.5 × 4 = 10.0. Equal scores compare as 0.
        val ownScore = getWeight() * getRank()
        val otherScore = other.getWeight() * other.getRank()

        return ownScore.compareTo(otherScore)
    }
}
