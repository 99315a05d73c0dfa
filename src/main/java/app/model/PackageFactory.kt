package app.model

import java.util.Date
import net.daldetra.aputils.models.PackageState

/**
 * Builds the packages created at startup
 */
object PackageFactory {
    private const val userPackageName = "UserPackage"

    fun createDefaultPackage(): Package {
        val pack = Package()
        pack.id = 1
        pack.name = "National Park Trail Guide"
        // 28 MiB: 28 * 1024 * 1024 = 29,360,128 bytes.
        pack.sizeBytes = 28 * 1024 * 1024
        pack.date = Date()
        pack.stateName = PackageState.Selected.value
        pack.isDefault = true
        return pack
    }

    fun createUserPackage(): Package {
        val pack = Package()
        // Unlike the default package, this one keeps the default id and no selected state.
        pack.name = userPackageName
        pack.sizeBytes = 0
        pack.date = Date()
        pack.isDefault = false
        return pack
    }
}
