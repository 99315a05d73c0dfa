/*
 * Each method forwards to one app.measure helper. Distance converts to both imperial and metric,
 * elevation only to imperial, and temperature and precipitation only to metric.
 */
package common

import app.measure.fahrenheitToCelsius
import app.measure.inchesToCm
import app.measure.metersToFeet
import app.measure.metersToKm
import app.measure.metersToMiles

/**
 * Converts stored values (meters, fahrenheit, inches) into the units a measurement system shows.
 */
object UnitConversions {
    fun toImperialDistance(meters: Double): Double = metersToMiles(meters)

    fun toMetricDistance(meters: Double): Double = metersToKm(meters)

    fun toImperialElevation(meters: Double): Double = metersToFeet(meters)

    fun toMetricTemperature(fahrenheit: Double): Double = fahrenheitToCelsius(fahrenheit)

    fun toMetricPrecipitation(inches: Double): Double = inchesToCm(inches)
}
