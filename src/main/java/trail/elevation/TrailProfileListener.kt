/*
 * Receives a loaded trail profile together with its center location and five summary values.
 */
package trail.elevation

import android.location.Location

interface TrailProfileListener {
    fun onProfileLoaded(
        profilePoints: List<ProfileEntry>,
        center: Location,
        length: Int,
        maxElevation: Float,
        ascent: Float,
        descent: Float
    )
}
