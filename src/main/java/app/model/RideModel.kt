package app.model

/**
 * Photo implements this with difficulty as rank and distanceKm as weight.
 */
interface RideModel
{
    fun getWeight(): Float
    fun getRank(): Int
}
