/*
 * Raw stored fields of a package record, read through typed extension properties.
 */
package app.packages

import java.util.Date

interface PackageRecord {
    var stateValue: String
    val isSelected: Boolean
    val syncedDate: Date?
    var statusValue: String?
}
