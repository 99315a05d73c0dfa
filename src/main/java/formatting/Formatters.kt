/*
 * Shared formatting helpers: a short date-time format, elevation and distance formatters tied to
 * the measurement system in AppConfig, and an hours:minutes:seconds string for elapsed time.
 */
package formatting

import app.measure.MeasurementFormatter
import java.text.DateFormat
import net.daldetra.apcore.AppConfig
import net.daldetra.aputils.LabelType

object Formatters {
    fun createDateTimeFormat(): DateFormat {
        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
    }

    /**
     * Gets the standardized elevation format for the current measurement system
     * Changes on site settings updates
     */
    fun getElevationFormat(): MeasurementFormatter {
        // A new formatter per call picks up whatever AppConfig.measurementSystem holds at that
        // moment.
        return MeasurementFormatter(
            net.daldetra.aputils.MeasurementType.Elevation,
            AppConfig.measurementSystem,
            LabelType.Short, null
        )
    }

    /**
     * Gets the standardized distance format for the current measurement system.
     * Changes on site settings updates
     */
    val distanceFormat: MeasurementFormatter
        get() = MeasurementFormatter(
            net.daldetra.aputils.MeasurementType.Distance,
            AppConfig.measurementSystem,
            LabelType.Short, null
        )

    /**
     * Milliseconds are truncated to whole seconds. For example, 3,725,999 ms gives 3725 s, 62 min
     * and 1 h, formatted "01:02:05".
     */
    fun formatElapsedTime(timeInMillis: Long): String {

        val seconds = timeInMillis / 1000L
        val minutes = seconds / 60L
        val hours = minutes / 60L

        // Hours are not wrapped, so 100 hours prints as "100"; single-digit hours get a leading
        // zero.
        val hoursStr = hours.toString().let {
            when (it.length) {
                1 -> "0$it"
                else -> it
            }
        }
        // Minutes and seconds use the remainder mod 60, so each is padded to exactly two digits.
        val minutesStr = (minutes % 60)
            .toString().let {
                when (it.length) {
                    1 -> "0$it"
                    else -> it
                }
            }

        val secondsStr = (seconds % 60)
            .toString().let {
                when (it.length) {
                    1 -> "0$it"
                    else -> it
                }
            }

        return "$hoursStr:$minutesStr:$secondsStr"
    }

}
