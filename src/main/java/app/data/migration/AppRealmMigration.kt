package app.data.migration

import logging.Logger
import app.model.PackageRecord
import io.realm.DynamicRealmObject
import io.realm.FieldAttribute
import io.realm.RealmFieldType
import io.realm.RealmMigration
import java.util.Date

/**
 * Schema migration for the main realm
 */
object AppRealmMigration : RealmMigration {
    /** temp storage for Package records removed during migration V8 */
    val packages = mutableListOf<PackageRecord>()

    /** convert data from old Package realm object to new-style realm object data */
    private fun collectPackage(obj: DynamicRealmObject) {
        // Each old Package row becomes a detached PackageRecord held here, because the Package
        // table itself is no longer read once the V8 step has run.
        packages.add(PackageMapper.toPackageData(obj))
    }

    private fun remapPackageRefs(
        prMap: MutableMap<Int, DynamicRealmObject>,
        realm: io.realm.DynamicRealm,
        obj: DynamicRealmObject,
    ) {
        // The old list and the temp list sit on the same object, so refs are read before the old
        // field is removed by the caller.
        val refs = obj.C5("packages")
        val tmp = obj.C5("packages_tmp")
        for (ref in refs) {
            val id = ref.B5("id")
            // prMap is shared across every class and object, so two objects that point to the same
            // package id get one PackageRef row rather than a duplicate primary key.
            var pkgRef = prMap[id]
            if (pkgRef == null) {
                // The new row takes its installable flag from the first reference seen with this
                // id; later references with the same id reuse that row as it is.
                pkgRef = realm.s0("PackageRef", id).also {
                    it.H5("installable", ref.y5("installable"))
                }
                prMap[id] = pkgRef
            }
            tmp.add(pkgRef)
        }
    }

    /** Migrate data schema to new version */
    override fun migrate(
        realm: io.realm.DynamicRealm?,
        oldVersion: Long,
        newVersion: Long,
    ) {
        // A null realm leaves the schema untouched.
        if (realm == null) return

        Logger.info("realm migrate ${realm.d0().m()} from version $oldVersion to $newVersion")

        val schema = realm.i0()
        val R = FieldAttribute.REQUIRED
        val PK = FieldAttribute.PRIMARY_KEY

        // Each step checks `oldVersion <=` rather than equality, so a realm several versions
        // behind runs every later step in order; a step has to assume that all earlier steps have
        // already run.
        if (oldVersion <= 2) {
            // City gets a required state field and a searchRadius field
            schema.d("City")?.a("state", String::class.java, R)?.a("searchRadius", Int::class.java)

            schema.d("Package")?.q("url")
            schema.d("Trail")?.q("landManagerUrl")?.q("landManager")
            schema.d("Photo")?.let { photo ->
                schema.d("Area")?.c("topPhotos", photo)
            }
        }

        if (oldVersion <= 3) {
            schema.d("Photo")?.a("width", Int::class.java)

            schema.d("Photo")?.a("height", Int::class.java)
        }

        if (oldVersion <= 4) {
            val conditions =
                schema
                    .create("TrailCondition")
                    .a("date", Date::class.java, R)
                    .a("rawStatus", String::class.java, R)
                    .a("desc", String::class.java, R)

            schema.d("Trail")?.c("conditions", conditions)

            schema.d("Trail")?.a("lastConditionUpdate", Date::class.java)
            schema.d("Package")?.a("numTrails", Int::class.java, R)
            schema.d("Package")?.a("lengthOfAllTrails", Int::class.java, R)
            schema.d("Package")?.a("polygonData", ByteArray::class.java)

            val apUser =
                schema.create("ApUser")
                    .a("id", Int::class.java, PK)
                    .a("name", String::class.java, R)
                    .a("avatar", String::class.java, R)

            schema.d("Trail")?.e("contributor", apUser)
            schema.d("Gem")?.e("contributor", apUser)

            schema.d("TrailConditionReport")?.a("rawTrailStatus", String::class.java, R)
            schema.d("TrailConditionReport")?.a("internalId", String::class.java, R)
        }

        if (oldVersion <= 5) {
            schema.d("Area")?.a("numTrails", Int::class.java, R)
        }

        if (oldVersion <= 6) {
            schema.d("Trail")?.a("isRace", Boolean::class.java, R)

            schema.d("Trail")?.a("raceDate", Int::class.java, R)
        }

        if (oldVersion <= 7) {
            schema.create("TrailRating")
                .a("trailId", Int::class.java, PK)
                .a("rawStatus", String::class.java, R)
                .a("score", Int::class.java)
                .a("rawDifficulty", String::class.java)

            schema.create("PhotoRating")
                .a("photoId", Int::class.java, PK)
                .a("rawStatus", String::class.java, R)
                .a("score", Int::class.java)

            schema.create("GemRating")
                .a("gemId", Int::class.java, PK)
                .a("rawStatus", String::class.java, R)
                .a("score", Int::class.java)
        }

        // The order is fixed here: packages are collected before the new table exists, the temp
        // link field is filled, and only then is the old field dropped and the temp one renamed
        // into its place.
        if (oldVersion <= 8) {
            // delete City
            schema.o("City")

            // Collect the old Package records as PackageRecord
            schema.d("Package")?.let {
                // This pass over the objects has to happen while the old Package class is still
                // readable.
                it.t {
                    collectPackage(it)
                }
            }

            // Add PackageRef
            val packageRef =
                schema.create("PackageRef")
                    .a("id", Int::class.java, PK)
                    .a("installable", Boolean::class.java, R)

            // Switch package references to records in the new PackageRef table,
            // building them in a temp field first.

            val prMap = mutableMapOf<Int, DynamicRealmObject>()
            // The same prMap is used for all five classes, so each package id maps to a single
            // PackageRef across the whole realm.
            listOf("Area", "Trail", "Photo", "Gem", "Symbol").forEach {
                schema.d(it)?.let {
                    it.c("packages_tmp", packageRef)?.let {
                        it.t { remapPackageRefs(prMap, realm, it) }?.let {
                            // Renaming packages_tmp to packages gives the new link list the old
                            // field name, so code that reads packages keeps working.
                            it.q("packages")?.r("packages_tmp", "packages")
                        }
                    }
                }
            }
        }

        if (oldVersion <= 9) {
            schema.d("ApUser")?.s("avatar", true)
        }

        if (oldVersion <= 10) {
            schema.d("Area")?.a("webcamData", ByteArray::class.java)
        }

        if (oldVersion <= 11) {
            val apUser = schema.d("ApUser")
            if (apUser != null) {
                schema.d("Photo")?.e("user", apUser)
            }
        }

        if (oldVersion <= 12) {
            // An exception here is logged and swallowed, so the migration carries on to later
            // versions even if these fields could not be changed.
            try {
                schema.d("Area")?.let {
                    // Each field is changed only when the check on it fails, so running the step
                    // again on a realm that already has the change does nothing.
                    if (!it.o("title")) it.b("title")
                    if (!it.o("t")) it.b("t")
                    if (!it.o("b")) it.b("b")
                    if (!it.o("l")) it.b("l")
                    if (!it.o("r")) it.b("r")
                }
                schema.d("Symbol")?.let {
                    if (!it.o("x")) it.b("x")
                    if (!it.o("y")) it.b("y")
                }
            } catch (e: Exception) {
                Logger.error(e, "Error migrating data schmea to version 12")
            }
        }

        if (oldVersion <= 13 && schema != null) {
            val trailObject = schema.d("Trail")
            if (trailObject != null) {
                trailObject.a("dogs", String::class.java, R)
                trailObject.d("features", String::class.java)
            }
        }

        if (oldVersion <= 14 && schema != null) {
            val trailObject = schema.d("Trail")
            if (trailObject != null) {
                trailObject.a("suppressOnTrailRun", Boolean::class.java)
            }
        }

        if (oldVersion <= 15) {
            // drop the adoption field from Trail and add the Comment, Campsite and Campground schemas

            val trailObject = schema?.d("Trail")
            // featuresField is non-null only when the Trail class exists and the adoption step on
            // it returns a schema, so comments are linked to Trail only in that case.
            val adoptionObject = trailObject?.q("adoption")
            val featuresField = adoptionObject?.s("features", false)

            if (schema != null) {
                val commentObject = schema.create("Comment")
                if (commentObject != null) {
                    commentObject.a("id", Int::class.java, PK)
                    commentObject.a("comment", String::class.java, R)
                    commentObject.a("date", java.util.Date::class.javaObjectType, R)
                    commentObject.a("userRating", Float::class.java, R)

                    featuresField?.c("comments", commentObject)

                    schema.d("Gem")?.c("comments", commentObject)
                    schema.d("ApUser")?.let { commentObject.e("user", it) }
                }
            }

            // campsiteField is the result of the last call in the block, not the Campsite schema
            // itself, so the campsites link below depends on that value being non-null.
            val campsiteField =
                schema
                    ?.create("Campsite")
                    ?.let { campsite ->
                        campsite.a("id", Int::class.java, FieldAttribute.PRIMARY_KEY)
                        campsite.a("x", Int::class.java, FieldAttribute.REQUIRED)
                        campsite.a("y", Int::class.java, FieldAttribute.REQUIRED)
                        campsite.a("createdAt", Int::class.java, FieldAttribute.REQUIRED)
                        campsite.a("updatedAt", Int::class.java, FieldAttribute.REQUIRED)
                        campsite.a("name", String::class.java, FieldAttribute.REQUIRED)
                        campsite.a("location", String::class.java, FieldAttribute.REQUIRED)
                        campsite.a("siteWidth", Int::class.java, FieldAttribute.REQUIRED)
                        campsite.a("siteLength", Int::class.java, FieldAttribute.REQUIRED)
                        campsite.a("siteHeight", Int::class.java, FieldAttribute.REQUIRED)
                        campsite.a("drivewayLength", Int::class.java, FieldAttribute.REQUIRED)
                        campsite.a("maxVehicleLength", Int::class.java, FieldAttribute.REQUIRED)
                        campsite.a("maxVehicles", Int::class.java, FieldAttribute.REQUIRED)
                        campsite.a("tentPadWidth", Int::class.java, FieldAttribute.REQUIRED)
                        campsite.a("tentPadLength", Int::class.java, FieldAttribute.REQUIRED)
                        campsite.a("hikeInDistance", Int::class.java, FieldAttribute.REQUIRED)
                        campsite.a("maxPeople", Int::class.java, FieldAttribute.REQUIRED)
                        campsite.a("maxHorses", Int::class.java, FieldAttribute.REQUIRED)
                        campsite.a("isAccessible", Boolean::class.java, FieldAttribute.REQUIRED)
                        campsite.a("feeDescription", String::class.java, FieldAttribute.REQUIRED)
                        campsite.a("checkinTime", String::class.java, FieldAttribute.REQUIRED)
                        campsite.a("checkoutTime", String::class.java, FieldAttribute.REQUIRED)
                        campsite.a("campgroundId", Int::class.java, FieldAttribute.REQUIRED)
                    }

            if (schema != null) {
                schema.create("Campground")?.let { campground ->
                    campground.a("id", Int::class.java, FieldAttribute.PRIMARY_KEY)
                    campground.a("x", Int::class.java, FieldAttribute.REQUIRED)
                    campground.a("y", Int::class.java, FieldAttribute.REQUIRED)
                    campground.a("name", String::class.java, FieldAttribute.REQUIRED, FieldAttribute.INDEXED)
                    campground.a("desc", String::class.java, FieldAttribute.REQUIRED)
                    campground.a("landManager", String::class.java, FieldAttribute.REQUIRED, FieldAttribute.INDEXED)
                    campground.a("address1", String::class.java, FieldAttribute.REQUIRED)
                    campground.a("address2", String::class.java, FieldAttribute.REQUIRED)
                    campground.a("address3", String::class.java, FieldAttribute.REQUIRED)
                    campground.a("address4", String::class.java, FieldAttribute.REQUIRED)
                    campground.a("city", String::class.java, FieldAttribute.REQUIRED, FieldAttribute.INDEXED)
                    campground.a("state", String::class.java, FieldAttribute.REQUIRED, FieldAttribute.INDEXED)
                    campground.a("phone", String::class.java, FieldAttribute.REQUIRED)
                    campground.a("email", String::class.java, FieldAttribute.REQUIRED)
                    campground.a("directions", String::class.java, FieldAttribute.REQUIRED)
                    campground.a("feeDescription", String::class.java, FieldAttribute.REQUIRED)
                    campground.a("stayDescription", String::class.java, FieldAttribute.REQUIRED)
                    campground.a("isAdaAccessible", String::class.java, FieldAttribute.REQUIRED)
                    campground.a("externalUrl", String::class.java, FieldAttribute.REQUIRED)
                    campground.a("reservationUrl", String::class.java, FieldAttribute.REQUIRED)
                    campground.a("photoUrl", String::class.java, FieldAttribute.REQUIRED)

                    schema.create("CampgroundFeature")?.let {
                        it
                            .a("feature", String::class.java, FieldAttribute.REQUIRED)
                        campground.c("features", it)
                    }
                    schema.create("CampgroundActivity")?.let {
                        it
                            .a("activity", String::class.java, FieldAttribute.REQUIRED)
                        campground.c("activities", it)
                    }
                    campsiteField?.let {
                        campground.c("campsites", it)
                    }
                    // The packages link refers to the PackageRef class added in the V8 step; if
                    // that class is absent, Campground gets no packages field.
                    schema.d("PackageRef")?.let {
                        campground.c("packages", it)
                    }
                }
            }
        }

        if (oldVersion <= 16 && schema != null) {
            schema.d("Track")?.let { track ->
                track.a("elevationGain", Float::class.javaPrimitiveType)
            }
        }

        // Track: elevationGain becomes ascent (stored as float), descent and duration are added,
        // elapsedTime is dropped
        if (oldVersion <= 18 && schema != null) {
            // These checks let the step run safely on realms that have reached version 16, 17 or
            // 18, whatever fields they already have.
            schema.d("Track")?.let { track ->
                if (track.n("elevationGain")) track.r("elevationGain", "ascent")
                if (!track.n("descent")) track.a("descent", Float::class.javaPrimitiveType)
                if (!track.n("duration")) track.a("duration", Long::class.javaPrimitiveType)
                // Dropping and re-adding ascent converts it to float but throws away any stored
                // ascent values.
                if (track.k("ascent") == RealmFieldType.DOUBLE) {
                    track.q("ascent")
                    track.a("ascent", Float::class.javaPrimitiveType)
                }
                if (track.n("elapsedTime")) track.q("elapsedTime")
            }
        }

        if (oldVersion <= 19 && schema != null) {
            schema.d("Trail")?.let { trail ->
                trail.a("eBikes", String::class.java)
            }
        }
    }
}
