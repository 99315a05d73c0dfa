/*
 * Extension members that read and write a package record's stored state and status strings as
 * typed values, then derive pending-delete, pending-install and syncing checks from them.
 */
package app.packages

import net.daldetra.aputils.models.PackageState
import net.daldetra.aputils.models.PackageStatus

fun PackageRecord.needsDelete(): Boolean = state == PackageState.PendingDelete

/**
 * Install is pending only for a Selected record that is flagged selected and has no synced date
 * yet.
 */
fun PackageRecord.needsInstall(): Boolean =
    state == PackageState.Selected && isSelected && syncedDate == null

var PackageRecord.state: PackageState
    get() = PackageState.valueOf(this.stateValue)
    set(value) {
        this.stateValue = value.value
    }

var PackageRecord.status: PackageStatus?
    get() = if (statusValue != null) PackageStatus.valueOf(statusValue!!) else null
    set(value) {
        statusValue = value?.value
    }

fun PackageRecord.isSyncing() =
    status == PackageStatus.Installing ||
            status == PackageStatus.Updating ||
            status == PackageStatus.Removing
