/*
 * Converts measurement values into a chosen system and names their units, with one constant per
 * measured quantity. convertValue and getUnitLabel work independently, so a caller must pass both
 * the same MeasurementSystem to keep a number and its label consistent. Both use exhaustive when
 * expressions with no else branch, so a new quantity or system must be handled in each before the
 * code compiles.
 */
package net.daldetra.aputils

import app.measure.*

enum class MeasurementType {
    Distance,
    Elevation,
    Temperature,
    Precipitation,
    Days;

    // Each quantity except Days is converted in at least one system. Elevation passes through
    // unchanged for Metric, and Temperature and Precipitation pass through unchanged for Imperial,
    // so callers must supply those quantities already in those units. Distance is converted in
    // both systems.
    fun convertValue(value: Double, system: MeasurementSystem): Double {
        return when (this) {
            Distance -> when (system) {
                MeasurementSystem.Imperial -> metersToMiles(value)
                MeasurementSystem.Metric -> metersToKm(value)
            }
            Elevation -> when (system) {
                MeasurementSystem.Imperial -> metersToFeet(value)
                MeasurementSystem.Metric -> value
            }
            Temperature -> when (system) {
                MeasurementSystem.Imperial -> value
                MeasurementSystem.Metric -> fahrenheitToCelsius(value)
            }
            Precipitation -> when (system) {
                MeasurementSystem.Imperial -> value
                MeasurementSystem.Metric -> inchesToCm(value)
            }
            // Days is a count and is returned as is in either system, so 3.0 stays 3.0.
            Days -> value
        }
    }

    // Resolves the label by quantity, then by system, then by label type; for example Distance,
    // Metric and Long give kilometers.
    fun getUnitLabel(measurementSystem: MeasurementSystem, labelType: LabelType): String {
        return when (this) {
            Distance -> {
                when (measurementSystem) {
                    MeasurementSystem.Imperial ->
                        when (labelType) {
                            LabelType.Short -> "mi"
                            LabelType.Long -> "miles"
                        }
                    MeasurementSystem.Metric ->
                        when (labelType) {
                            LabelType.Short -> "km"
                            LabelType.Long -> "kilometers"
                        }
                }
            }
            Elevation -> {
                when (measurementSystem) {
                    MeasurementSystem.Imperial ->
                        when (labelType) {
                            // The short imperial elevation label is the feet mark, a single
                            // apostrophe, rather than a letter abbreviation.
                            LabelType.Short -> "'"
                            LabelType.Long -> "feet"
                        }
                    MeasurementSystem.Metric ->
                        when (labelType) {
                            LabelType.Short -> "m"
                            LabelType.Long -> "meters"
                        }
                }
            }
            Temperature -> {
                when (measurementSystem) {
                    MeasurementSystem.Imperial ->
                        when (labelType) {
                            LabelType.Short -> "f"
                            LabelType.Long -> "farenheight"
                        }
                    MeasurementSystem.Metric ->
                        when (labelType) {
                            LabelType.Short -> "C"
                            LabelType.Long -> "celcius"
                        }
                }
            }
            Precipitation -> {
                when (measurementSystem) {
                    MeasurementSystem.Imperial ->
                        when (labelType) {
                            LabelType.Short -> "in"
                            LabelType.Long -> "inches"
                        }
                    MeasurementSystem.Metric ->
                        when (labelType) {
                            LabelType.Short -> "cm"
                            LabelType.Long -> "centimeters"
                        }
                }
            }
            // Days ignores both the measurement system and the label type and yields the same
            // label in every case.
            Days -> "days"
        }
    }
}
