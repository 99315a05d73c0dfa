package app.model

/**
 * Copies only the id, and takes selected from installable.
 */
fun Package.packageRef(): PackageRef
{
    return PackageRef().apply {
        this.id = this@packageRef.id
        this.selected = this@packageRef.installable
    }
}
