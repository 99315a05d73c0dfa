/*
 * Reports each scrubbed profile point, then the end of scrubbing.
 */
package trail.elevation

interface ScrubListener {
    fun onPointScrubbed(profilePoint: ProfilePoint)
    fun onScrubEnd()
}
