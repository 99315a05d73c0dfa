/*
 * Upgrades the main realm's schema step by step through Realm's dynamic API. Each `oldVersion <=
 * N` block adds, removes, renames or retypes classes and fields, and the blocks run in ascending
 * order, so opening a realm at version 2 applies every block from the 2 step through the 19 step.
 * Later steps build on earlier ones: the PackageRef class from the version 8 step is reused by
 * Campground, and the ApUser class from the version 4 step is linked from Photo and Comment. The
 * version 8 step also converts every old Package row through PackageMapper into the packages list.
 * It then rebuilds the packages list field on Area, Trail, Photo, Gem and Symbol so that each
 * entry points at a PackageRef object built by remapPackageRefs.
 */
package app.data.migration

import logging.Logger
import app.model.Package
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
    val packages = mutableListOf<Package>()

    /** convert data from old Package realm object to new-style realm object data */
    private fun collectPackage(obj: DynamicRealmObject) {
        // Called once per old Package row from the version 8 transform; results are only ever
        // appended here, so the list grows with each call.
        packages.add(PackageMapper.toPackageData(obj))
    }

    /**
     * Fills one object's packages_tmp list with PackageRef objects that match its old packages
     * list, in the same order. prMap is shared across all five classes, so each package id gets
     * exactly one PackageRef. If an Area and a Trail both list package 7, the Area pass creates
     * PackageRef 7 and the Trail pass reuses it, keeping the installable value from the first
     * reference seen. The map also keeps a second object with the same primary key from being
     * created.
     */
    private fun remapPackageRefs(
        prMap: MutableMap<Int, DynamicRealmObject>,
        realm: io.realm.DynamicRealm,
        obj: DynamicRealmObject,
    ) {
        // refs holds old Package objects, and only their id and installable fields are read.
        val refs = obj.getList("packages")
        val tmp = obj.getList("packages_tmp")
        for (ref in refs) {
            val id = ref.getInt("id")
            var pkgRef = prMap[id]
            if (pkgRef == null) {
                pkgRef = realm.createObject("PackageRef", id).also {
                    it.setBoolean("installable", ref.getBoolean("installable"))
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

        Logger.info("realm migrate ${realm.configuration.path} from version $oldVersion to $newVersion")

        val schema = realm.schema
        val R = FieldAttribute.REQUIRED
        val PK = FieldAttribute.PRIMARY_KEY

        // Each threshold is inclusive, so this block runs when upgrading from version 2 or
        // earlier.
        if (oldVersion <= 2) {
            // City gets a required state field and a searchRadius field
            schema.get("City")?.addField("state", String::class.java, R)?.addField("searchRadius", Int::class.java)

            schema.get("Package")?.removeField("url")
            schema.get("Trail")?.removeField("landManagerUrl")?.removeField("landManager")
            // topPhotos is added only if Photo exists, because the list needs its element class.
            schema.get("Photo")?.let { photo ->
                schema.get("Area")?.addRealmListField("topPhotos", photo)
            }
        }

        if (oldVersion <= 3) {
            schema.get("Photo")?.addField("width", Int::class.java)

            schema.get("Photo")?.addField("height", Int::class.java)
        }

        if (oldVersion <= 4) {
            // TrailCondition is created first because the conditions list on Trail needs its
            // schema as the element type.
            val conditions =
                schema
                    .create("TrailCondition")
                    .addField("date", Date::class.java, R)
                    .addField("rawStatus", String::class.java, R)
                    .addField("desc", String::class.java, R)

            schema.get("Trail")?.addRealmListField("conditions", conditions)

            schema.get("Trail")?.addField("lastConditionUpdate", Date::class.java)
            // Int::class.java is the primitive int, so these fields never hold null.
            schema.get("Package")?.addField("numTrails", Int::class.java, R)
            schema.get("Package")?.addField("lengthOfAllTrails", Int::class.java, R)
            schema.get("Package")?.addField("polygonData", ByteArray::class.java)

            // ApUser is keyed by its int id and is linked as a single object from Trail and Gem
            // here, and from Photo and Comment in later steps.
            val apUser =
                schema.create("ApUser")
                    .addField("id", Int::class.java, PK)
                    .addField("name", String::class.java, R)
                    .addField("avatar", String::class.java, R)

            schema.get("Trail")?.addRealmObjectField("contributor", apUser)
            schema.get("Gem")?.addRealmObjectField("contributor", apUser)

            schema.get("TrailConditionReport")?.addField("rawTrailStatus", String::class.java, R)
            schema.get("TrailConditionReport")?.addField("internalId", String::class.java, R)
        }

        if (oldVersion <= 5) {
            schema.get("Area")?.addField("numTrails", Int::class.java, R)
        }

        if (oldVersion <= 6) {
            schema.get("Trail")?.addField("isRace", Boolean::class.java, R)

            schema.get("Trail")?.addField("raceDate", Int::class.java, R)
        }

        if (oldVersion <= 7) {
            schema.create("TrailRating")
                .addField("trailId", Int::class.java, PK)
                .addField("rawStatus", String::class.java, R)
                .addField("score", Int::class.java)
                .addField("rawDifficulty", String::class.java)

            schema.create("PhotoRating")
                .addField("photoId", Int::class.java, PK)
                .addField("rawStatus", String::class.java, R)
                .addField("score", Int::class.java)

            schema.create("GemRating")
                .addField("gemId", Int::class.java, PK)
                .addField("rawStatus", String::class.java, R)
                .addField("score", Int::class.java)
        }

        // City, which the version 2 step extended, is dropped here, so an upgrade from 2 first
        // adds its fields and then deletes the class.
        if (oldVersion <= 8) {
            // delete City
            schema.remove("City")

            // Collect the old Package records as PackageRecord
            schema.get("Package")?.let {
                // transform visits every Package row and converts it before the package list
                // fields are rebuilt below.
                it.transform {
                    collectPackage(it)
                }
            }

            // Add PackageRef
            val packageRef =
                schema.create("PackageRef")
                    .addField("id", Int::class.java, PK)
                    .addField("installable", Boolean::class.java, R)

            // Switch package references to records in the new PackageRef table,
            // building them in a temp field first.

            val prMap = mutableMapOf<Int, DynamicRealmObject>()
            // Each list type change goes through a temp field: add packages_tmp of PackageRef,
            // fill it row by row, drop the old packages list, then give the temp field its name.
            // Any class missing from the schema is skipped.
            listOf("Area", "Trail", "Photo", "Gem", "Symbol").forEach {
                schema.get(it)?.let {
                    it.addRealmListField("packages_tmp", packageRef)?.let {
                        it.transform { remapPackageRefs(prMap, realm, it) }?.let {
                            it.removeField("packages")?.renameField("packages_tmp", "packages")
                        }
                    }
                }
            }
        }

        if (oldVersion <= 9) {
            // avatar was created as required in the version 4 step; from here on it may be null.
            schema.get("ApUser")?.setNullable("avatar", true)
        }

        if (oldVersion <= 10) {
            schema.get("Area")?.addField("webcamData", ByteArray::class.java)
        }

        if (oldVersion <= 11) {
            // The user link on Photo needs the ApUser class, so it is added only when that class
            // exists.
            val apUser = schema.get("ApUser")
            if (apUser != null) {
                schema.get("Photo")?.addRealmObjectField("user", apUser)
            }
        }

        if (oldVersion <= 12) {
            // Any exception while adding indexes is logged and dropped, so the steps after 12
            // still run and the realm opens with whichever indexes were added.
            try {
                schema.get("Area")?.let {
                    // The hasIndex guards let this block run on a class that already has some of
                    // these indexes.
                    if (!it.hasIndex("title")) it.addIndex("title")
                    if (!it.hasIndex("t")) it.addIndex("t")
                    if (!it.hasIndex("b")) it.addIndex("b")
                    if (!it.hasIndex("l")) it.addIndex("l")
                    if (!it.hasIndex("r")) it.addIndex("r")
                }
                schema.get("Symbol")?.let {
                    if (!it.hasIndex("x")) it.addIndex("x")
                    if (!it.hasIndex("y")) it.addIndex("y")
                }
            } catch (e: Exception) {
                Logger.error(e, "Error migrating data schmea to version 12")
            }
        }

        if (oldVersion <= 13 && schema != null) {
            val trailObject = schema.get("Trail")
            if (trailObject != null) {
                trailObject.addField("dogs", String::class.java, R)
                // features is a list of plain strings, not of a realm class.
                trailObject.addRealmListField("features", String::class.java)
            }
        }

        if (oldVersion <= 14 && schema != null) {
            val trailObject = schema.get("Trail")
            if (trailObject != null) {
                trailObject.addField("suppressOnTrailRun", Boolean::class.java)
            }
        }

        if (oldVersion <= 15) {
            // drop the adoption field from Trail and add the Comment, Campsite and Campground schemas

            val trailObject = schema?.get("Trail")
            // removeField and setNullable both return the Trail schema, so adoptionObject and
            // featuresField are Trail itself, and the comments list added through featuresField
            // lands on Trail.
            val adoptionObject = trailObject?.removeField("adoption")
            val featuresField = adoptionObject?.setNullable("features", false)

            if (schema != null) {
                // Comment is shared: Trail and Gem both get a comments list of it, and each
                // Comment links to one ApUser when that class exists.
                val commentObject = schema.create("Comment")
                if (commentObject != null) {
                    commentObject.addField("id", Int::class.java, PK)
                    commentObject.addField("comment", String::class.java, R)
                    commentObject.addField("date", java.util.Date::class.javaObjectType, R)
                    commentObject.addField("userRating", Float::class.java, R)

                    featuresField?.addRealmListField("comments", commentObject)

                    schema.get("Gem")?.addRealmListField("comments", commentObject)
                    schema.get("ApUser")?.let { commentObject.addRealmObjectField("user", it) }
                }
            }

            // let returns the result of the last addField, which is the Campsite schema itself, so
            // campsiteField can serve as the element type of Campground's campsites list.
            val campsiteField =
                schema
                    ?.create("Campsite")
                    ?.let { campsite ->
                        campsite.addField("id", Int::class.java, FieldAttribute.PRIMARY_KEY)
                        campsite.addField("x", Int::class.java, FieldAttribute.REQUIRED)
                        campsite.addField("y", Int::class.java, FieldAttribute.REQUIRED)
                        campsite.addField("createdAt", Int::class.java, FieldAttribute.REQUIRED)
                        campsite.addField("updatedAt", Int::class.java, FieldAttribute.REQUIRED)
                        campsite.addField("name", String::class.java, FieldAttribute.REQUIRED)
                        campsite.addField("location", String::class.java, FieldAttribute.REQUIRED)
                        campsite.addField("siteWidth", Int::class.java, FieldAttribute.REQUIRED)
                        campsite.addField("siteLength", Int::class.java, FieldAttribute.REQUIRED)
                        campsite.addField("siteHeight", Int::class.java, FieldAttribute.REQUIRED)
                        campsite.addField("drivewayLength", Int::class.java, FieldAttribute.REQUIRED)
                        campsite.addField("maxVehicleLength", Int::class.java, FieldAttribute.REQUIRED)
                        campsite.addField("maxVehicles", Int::class.java, FieldAttribute.REQUIRED)
                        campsite.addField("tentPadWidth", Int::class.java, FieldAttribute.REQUIRED)
                        campsite.addField("tentPadLength", Int::class.java, FieldAttribute.REQUIRED)
                        campsite.addField("hikeInDistance", Int::class.java, FieldAttribute.REQUIRED)
                        campsite.addField("maxPeople", Int::class.java, FieldAttribute.REQUIRED)
                        campsite.addField("maxHorses", Int::class.java, FieldAttribute.REQUIRED)
                        campsite.addField("isAccessible", Boolean::class.java, FieldAttribute.REQUIRED)
                        campsite.addField("feeDescription", String::class.java, FieldAttribute.REQUIRED)
                        campsite.addField("checkinTime", String::class.java, FieldAttribute.REQUIRED)
                        campsite.addField("checkoutTime", String::class.java, FieldAttribute.REQUIRED)
                        campsite.addField("campgroundId", Int::class.java, FieldAttribute.REQUIRED)
                    }

            if (schema != null) {
                schema.create("Campground")?.let { campground ->
                    campground.addField("id", Int::class.java, FieldAttribute.PRIMARY_KEY)
                    campground.addField("x", Int::class.java, FieldAttribute.REQUIRED)
                    campground.addField("y", Int::class.java, FieldAttribute.REQUIRED)
                    // name, landManager, city and state are the only Campground fields created
                    // with an index.
                    campground.addField("name", String::class.java, FieldAttribute.REQUIRED, FieldAttribute.INDEXED)
                    campground.addField("desc", String::class.java, FieldAttribute.REQUIRED)
                    campground.addField("landManager", String::class.java, FieldAttribute.REQUIRED, FieldAttribute.INDEXED)
                    campground.addField("address1", String::class.java, FieldAttribute.REQUIRED)
                    campground.addField("address2", String::class.java, FieldAttribute.REQUIRED)
                    campground.addField("address3", String::class.java, FieldAttribute.REQUIRED)
                    campground.addField("address4", String::class.java, FieldAttribute.REQUIRED)
                    campground.addField("city", String::class.java, FieldAttribute.REQUIRED, FieldAttribute.INDEXED)
                    campground.addField("state", String::class.java, FieldAttribute.REQUIRED, FieldAttribute.INDEXED)
                    campground.addField("phone", String::class.java, FieldAttribute.REQUIRED)
                    campground.addField("email", String::class.java, FieldAttribute.REQUIRED)
                    campground.addField("directions", String::class.java, FieldAttribute.REQUIRED)
                    campground.addField("feeDescription", String::class.java, FieldAttribute.REQUIRED)
                    campground.addField("stayDescription", String::class.java, FieldAttribute.REQUIRED)
                    campground.addField("isAdaAccessible", String::class.java, FieldAttribute.REQUIRED)
                    campground.addField("externalUrl", String::class.java, FieldAttribute.REQUIRED)
                    campground.addField("reservationUrl", String::class.java, FieldAttribute.REQUIRED)
                    campground.addField("photoUrl", String::class.java, FieldAttribute.REQUIRED)

                    // CampgroundFeature and CampgroundActivity each wrap one required string and
                    // are used only as list elements of Campground.
                    schema.create("CampgroundFeature")?.let {
                        it
                            .addField("feature", String::class.java, FieldAttribute.REQUIRED)
                        campground.addRealmListField("features", it)
                    }
                    schema.create("CampgroundActivity")?.let {
                        it
                            .addField("activity", String::class.java, FieldAttribute.REQUIRED)
                        campground.addRealmListField("activities", it)
                    }
                    campsiteField?.let {
                        campground.addRealmListField("campsites", it)
                    }
                    // The packages list reuses the PackageRef class created in the version 8 step.
                    schema.get("PackageRef")?.let {
                        campground.addRealmListField("packages", it)
                    }
                }
            }
        }

        // elevationGain starts as a primitive float and is renamed by the next step.
        if (oldVersion <= 16 && schema != null) {
            schema.get("Track")?.let { track ->
                track.addField("elevationGain", Float::class.javaPrimitiveType)
            }
        }

        // Track: elevationGain becomes ascent (stored as float), descent and duration are added,
        // elapsedTime is dropped
        if (oldVersion <= 18 && schema != null) {
            // Every sub-step checks the current schema first, so the block adapts to the state
            // Track is in. From version 16, for example, elevationGain is renamed to ascent and
            // descent and duration are added, while the type check skips the copy because ascent
            // is already a float.
            schema.get("Track")?.let { track ->
                if (track.hasField("elevationGain")) track.renameField("elevationGain", "ascent")
                if (!track.hasField("descent")) track.addField("descent", Float::class.javaPrimitiveType)
                if (!track.hasField("duration")) track.addField("duration", Long::class.javaPrimitiveType)
                // Stored ascent values are copied into a float field, which then takes the ascent
                // name.
                if (track.getFieldType("ascent") == RealmFieldType.DOUBLE) {
                    track.addField("ascent_tmp", Float::class.javaPrimitiveType)
                    track.transform {
                        // Rows whose ascent is null keep the new field's default, and other values
                        // are narrowed to float, so 152.75 becomes 152.75f.
                        if (!it.isNull("ascent")) it.setFloat("ascent_tmp", it.getDouble("ascent").toFloat())
                    }
                    // The double field has to be removed before the temp field can take the name
                    // ascent.
                    track.removeField("ascent")
                    track.renameField("ascent_tmp", "ascent")
                }
                if (track.hasField("elapsedTime")) track.removeField("elapsedTime")
            }
        }

        // eBikes is an optional string, unlike the required dogs field added to Trail in the
        // version 13 step.
        if (oldVersion <= 19 && schema != null) {
            schema.get("Trail")?.let { trail ->
                trail.addField("eBikes", String::class.java)
            }
        }
    }
}
