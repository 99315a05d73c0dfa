/*
 * Builds two Package instances for startup: a default trail guide that is selected and
 * installable, and an empty user package that cannot be installed.
 */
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
        pack.title = "National Park Trail Guide"
        // 28 MiB in bytes: 28 * 1024 * 1024 = 29,360,128.
        pack.size = 28 * 1024 * 1024
        pack.buildDate = Date()
        pack.rawState = PackageState.Selected.value
        pack.installable = true
        return pack
    }

    /**
     * No id is set here, unlike the default package, which gets id 1.
     */
    fun createUserPackage(): Package {
        val pack = Package()
        pack.title = userPackageName
        pack.size = 0
        pack.buildDate = Date()
        pack.installable = false
        return pack
    }
}
