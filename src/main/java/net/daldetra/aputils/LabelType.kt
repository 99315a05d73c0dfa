/*
 * Chooses between abbreviated and spelled-out unit labels in MeasurementType.getUnitLabel.
 */
package net.daldetra.aputils

enum class LabelType {
    Short,
    Long,
}
