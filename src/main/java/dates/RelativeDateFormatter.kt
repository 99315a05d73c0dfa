/*
 * Compares with the device clock at each call; minutes are the smallest unit, so seconds never
 * appear.
 */
package dates

import android.text.format.DateUtils
import java.util.Date

/**
 * A date relative to now, such as "3 days ago".
 */
class RelativeDateFormatter {
    fun format(date: Date): String =
        DateUtils.getRelativeTimeSpanString(date.time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString()
}
