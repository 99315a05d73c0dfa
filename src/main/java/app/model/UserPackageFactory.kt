/*
 * Builds PackageRecord instances, either a fixed selected and valid sample or an invalid empty
 * template named by PACKAGE_NAME.
 */
package app.model

import java.util.Date

import net.daldetra.aputils.models.PackageState

/**
 * Creates PackageRecord instances
 */
object UserPackageFactory {

    private const val PACKAGE_NAME = "UserPackage"

    /**
     * Create a selected PackageRecord with populated data
     */
    fun createSamplePackage(): PackageRecord {
        return PackageRecord().apply {
            id = 1
            title = "National Park Trail Guide"
            // 28 * 1024 * 1024 = 29,360,128 bytes.
            sizeBytes = 28 * 1024 * 1024  // 28 MB
            startDate = Date()
            state = PackageState.Selected.value
            valid = true
        }
    }

    /**
     * Create an empty PackageRecord template
     */
    fun createEmptyPackage(): PackageRecord {
        return PackageRecord().apply {
            // id and state keep PackageRecord's defaults, and only the title, size, date and
            // validity are set.
            title = PACKAGE_NAME
            sizeBytes = 0
            startDate = Date()
            valid = false
        }
    }
}
