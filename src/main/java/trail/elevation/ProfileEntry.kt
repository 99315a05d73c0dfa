/*
 * A chart entry at a profile point's distance and elevation that keeps the point itself.
 */
package trail.elevation

import com.github.mikephil.charting.data.Entry

class ProfileEntry (val profilePoint: ProfilePoint) 
    : Entry(profilePoint.dist, profilePoint.elevation)
