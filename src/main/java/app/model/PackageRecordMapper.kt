/*
 * Builds a new PackageIdRecord from the package's id, using valid as its completion flag.
 */
package app.model

fun PackageRecord.packageRef(): PackageIdRecord {
    return PackageIdRecord().let {
        it.id = this.id
        it.isComplete = this.valid
        it
    }
}
