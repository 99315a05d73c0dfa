/*
 * Turns a numeric measurement into display text: formatDouble optionally converts the value
 * through measurementType into measurementSystem, renders it with a default-locale NumberFormat
 * limited to the requested fraction digits, and appends whatever buildLabel returns. formatInt
 * only widens to Double and delegates. Nothing is mutated after construction, so the label is
 * rebuilt from the same inputs on every call.
 */
package app.measure

import java.text.NumberFormat
import java.util.Locale
import net.daldetra.aputils.LabelType
import net.daldetra.aputils.MeasurementFormattingOptions
import net.daldetra.aputils.MeasurementSystem
import net.daldetra.aputils.MeasurementType

/* Formats a measurement, optionally converting it to the specified measurement system, and appends its label according to the formatting options */
class MeasurementFormatter(private val measurementType: MeasurementType,
                           private val measurementSystem: MeasurementSystem,
                           private val labelType: LabelType,
                           private val options: List<MeasurementFormattingOptions>?) {

    /**
     * With both decimal defaults at 0, fractions are dropped; for example, 3.6 formats as "4".
     * When convert is false, the value is shown as given but still gets the label of
     * measurementSystem.
     */
    fun formatDouble(value: Double, convert: Boolean = true, minDecimalPlaces: Int = 0, maxDecimalPlaces: Int = 0): String {
        val newValue: Double = if(convert) {
            measurementType.convertValue(value, measurementSystem)
        } else {
            value
        }

        // The locale decides the separators; for example, 1234.5 with max 1 gives "1,234.5" in US
        // English and "1.234,5" in German.
        val f = NumberFormat.getInstance(Locale.getDefault())
        f.maximumFractionDigits = maxDecimalPlaces
        // This is set after the maximum, so a minimum above the maximum raises the maximum to
        // match, and the minimum wins.
        f.minimumFractionDigits = minDecimalPlaces

        return f.format(newValue) + buildLabel()
    }

    fun formatInt(value: Int, convert: Boolean = true, minDecimalPlaces: Int = 0, maxDecimalPlaces: Int = 0): String {
        return formatDouble(value.toDouble(), convert, minDecimalPlaces, maxDecimalPlaces)
    }

    /**
     * The order matters: AllCapsLabel runs after UpperLabel, so it overrides it, and the space is
     * added last so capitalize still sees the first letter. For example, "mi" with UpperLabel and
     * LabelSpace gives " Mi". A null options list returns the bare label.
     */
    fun buildLabel(): String {
        var label = measurementType.getUnitLabel(measurementSystem, labelType)
        if(options != null && options.contains(MeasurementFormattingOptions.UpperLabel)) {
            label = label.capitalize()
        }
        if(options != null && options.contains(MeasurementFormattingOptions.AllCapsLabel)) {
            label = label.uppercase()
        }

        if(options != null && options.contains(MeasurementFormattingOptions.LabelSpace)) {
            label = " $label"
        }
        return label
    }


}
