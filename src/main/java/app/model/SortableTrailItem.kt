package app.model

interface SortableTrailItem : Comparable<SortableTrailItem>
{
    val scoreAvg: Float
    val scoreCount: Int

    override fun compareTo(other: SortableTrailItem): Int
    {
        // Score is scoreAvg times scoreCount, e.g. 2.5 × 4 = 10.0. Equal scores compare as 0.
        val ownScore = scoreAvg * scoreCount
        val otherScore = other.scoreAvg * other.scoreCount

        return ownScore.compareTo(otherScore)
    }
}
