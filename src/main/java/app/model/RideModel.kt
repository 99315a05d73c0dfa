package app.model

/**
 * Photo implements this with distanceKm as scoreAvg and difficulty as scoreCount.
 */
interface RideModel
{
    val scoreAvg: Float
    val scoreCount: Int
}
