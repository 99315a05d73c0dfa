package app.model

/**
 * Copies only the id, and takes selected from isActive.
 */
fun Package.packageRef(): PackageRef
{
    return PackageRef().apply {
        this.id = this@packageRef.id
        this.selected = this@packageRef.isActive
    }
}
