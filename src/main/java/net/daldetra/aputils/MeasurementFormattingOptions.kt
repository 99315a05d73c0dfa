/*
 * Declares three option flags for formatting a measurement and its label.
 */
package net.daldetra.aputils

enum class MeasurementFormattingOptions {
    LabelSpace,
    UpperLabel,
    AllCapsLabel
}
