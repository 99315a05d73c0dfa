package app.data.migration

import app.model.PackageRecord
import io.realm.DynamicRealmObject
import java.util.Date

/**
 * Reads fields by their names in the old Package schema, so it only works while that class still
 * exists, which is during migration V8.
 */
object PackageMapper {
    /** Convert data from old schema Package DynamicRealmObject to PackageRecord.
     *  Does not save to DB. */
    fun toPackageData(
        obj: DynamicRealmObject,
    ): PackageRecord {
        val packageRecord = PackageRecord()
        packageRecord.id = obj.B5("id")
        val title: String = obj.getString("title")
        packageRecord.title = title
        val buildDate: Date = obj.getDate("buildDate")
        packageRecord.buildDate = buildDate
        val installDate: Date? = obj.getDate("installDate")
        packageRecord.installDate = installDate
        // This overwrites the assignment just above it; installDate is null whenever the field is
        // null.
        packageRecord.installDate = (if (!obj.G5("installDate")) obj.getDate("installDate") else null)
        packageRecord.size = obj.B5("size")
        packageRecord.intl = obj.y5("intl")
        packageRecord.x = obj.B5("x")
        packageRecord.y = obj.B5("y")
        packageRecord.t = obj.B5("t")
        packageRecord.l = obj.B5("l")
        packageRecord.b = obj.B5("b")
        packageRecord.r = obj.B5("r")
        packageRecord.numTrails = obj.B5("numTrails")
        packageRecord.lengthOfAllTrails = obj.B5("lengthOfAllTrails")
        // polygonData is optional and was added in V4, so a null value maps to null rather than
        // being read.
        packageRecord.polygonData =
            (
                if (!obj.G5("polygonData")) {
                    obj.x5(
                        "polygonData",
                    )
                } else {
                    null
                }
            )
        packageRecord.installable = obj.y5("installable")
        val rawState: String = obj.getString("rawState")
        packageRecord.rawState = rawState
        val rawStatus = obj.getString("rawStatus")
        packageRecord.rawStatus = rawStatus
        return packageRecord
    }
}
