/*
 * Declares one callback that receives a selected integer index.
 */
package trail.elevation

interface IndexListener {
    fun onIndexSelected(index: Int)
}
