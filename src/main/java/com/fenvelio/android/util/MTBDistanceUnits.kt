/*
 * Defines the two unit systems for distances: imperial and metric.
 */
package com.fenvelio.android.util

class MTBDistanceUnits {

    enum class UnitType {
        MTBUnitTypeImperial,
        MTBUnitTypeMetric
    }
}
