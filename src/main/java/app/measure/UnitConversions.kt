/*
 * Each helper scales a Double by one fixed factor, with no rounding or range checks, so NaN and
 * infinities pass straight through.
 */
package app.measure

fun inchesToCm(inches: Double): Double {
    return inches * 2.54
}

fun metersToKm(meters: Double): Double {
    return meters / 1000.0
}

fun milesToMeters(miles: Double): Double {
    return miles * 1609.34
}

fun metersToMiles(meters: Double): Double {
    return meters * 0.000621371
}

fun metersToFeet(meters: Double): Double {
    return meters * 3.28084
}

fun fahrenheitToCelsius(f: Double): Double {
    // The factor is 5/9, so 212 gives 100 and 32 gives 0.
    return (f - 32.0) * 0.5555555555555556
}
