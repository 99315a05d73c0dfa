/*
 * Selects imperial or metric units for MeasurementType conversions and unit labels.
 */
package net.daldetra.aputils

enum class MeasurementSystem {
    Imperial,
    Metric;
}
