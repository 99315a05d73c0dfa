/*
 * Declares one callback that receives an integer distance.
 */
package trail.elevation

interface DistanceListener {
    fun onDistanceChanged(distance: Int)
}
