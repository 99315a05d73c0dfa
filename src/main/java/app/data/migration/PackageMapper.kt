/*
 * Copies one row of the old-schema Package class, read by field name through a DynamicRealmObject,
 * into a new app.model.Package instance. AppRealmMigration collects these instances during its
 * version 8 step, and nothing here is written to the database.
 */
package app.data.migration

import app.model.Package
import io.realm.DynamicRealmObject
import java.util.Date

object PackageMapper {
    /** Convert data from old schema Package DynamicRealmObject to PackageRecord.
     *  Does not save to DB. */
    fun toPackageData(
        obj: DynamicRealmObject,
    ): Package {
        val packageRecord = Package()
        packageRecord.id = obj.getInt("id")
        val title: String = obj.getString("title")
        packageRecord.title = title
        val buildDate: Date = obj.getDate("buildDate")
        packageRecord.buildDate = buildDate
        val installDate: Date? = obj.getDate("installDate")
        packageRecord.installDate = installDate
        // installDate is read again with an isNull check, so a row whose stored date is null maps
        // to null.
        packageRecord.installDate = (if (!obj.isNull("installDate")) obj.getDate("installDate") else null)
        packageRecord.size = obj.getInt("size")
        packageRecord.intl = obj.getBoolean("intl")
        packageRecord.x = obj.getInt("x")
        packageRecord.y = obj.getInt("y")
        packageRecord.t = obj.getInt("t")
        packageRecord.l = obj.getInt("l")
        packageRecord.b = obj.getInt("b")
        packageRecord.r = obj.getInt("r")
        packageRecord.numTrails = obj.getInt("numTrails")
        packageRecord.lengthOfAllTrails = obj.getInt("lengthOfAllTrails")
        // polygonData is an optional binary field added in the version 4 step of
        // AppRealmMigration, so rows without data map to null.
        packageRecord.polygonData =
            (
                if (!obj.isNull("polygonData")) {
                    obj.getBlob(
                        "polygonData",
                    )
                } else {
                    null
                }
            )
        packageRecord.installable = obj.getBoolean("installable")
        val rawState: String = obj.getString("rawState")
        packageRecord.rawState = rawState
        val rawStatus = obj.getString("rawStatus")
        packageRecord.rawStatus = rawStatus
        return packageRecord
    }
}
