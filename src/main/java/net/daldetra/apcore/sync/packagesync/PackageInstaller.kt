/*
 * Streams a gzip-compressed package, one record per line, into the data Realm inside a single
 * write transaction, and adds a reference to its Package record to every stored object. The first
 * underscore-separated part of each non-empty line picks a PackageLineType.
 * PackageSyncUtils.parseLine then turns the line into JSON, a PackageJsonParser function builds
 * the model, and copyToRealmOrUpdate writes it. Some state carries over from one line to the next,
 * so line order matters: the last Area line is the context for later Trail and Gem lines, and User
 * lines fill a cache that later Photo, Trail and Gem lines read. Area top-photo ids are held until
 * the stream ends. A line that fails stops the install, and the finally block cancels the open
 * transaction.
 */
package net.daldetra.apcore.sync.packagesync

import logging.Logger
import app.model.Category
import app.model.Package
import app.model.packageRef
import app.model.Spot
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.openDataRealm
import net.daldetra.apcore.openPackageRealm
import net.daldetra.aputils.packagesync.PackageInstallException
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.util.zip.GZIPInputStream

/**
 * Installs a package from the given input stream.
 * @receiver The package that was downloaded
 * @param input The raw Gzip InputStream of the data that was downloaded
 */
fun SyncPackage.installWithPackageInstaller(input: InputStream) {
    val startTime = System.currentTimeMillis()
    val realm = AppCore.openDataRealm()
    val packageRealm = AppCore.openPackageRealm()
    // The package row must already exist in the package Realm. Its packageRef is taken before that
    // Realm is closed a few lines below.
    var parkPackage = packageRealm.where(Package::class.java).equalTo("id", getPackageId()).findFirst()
        ?: throw IllegalArgumentException("Unable to find package with id ${getPackageId()}")
    val packageRef = parkPackage.packageRef()
    Logger.info("Installing ${parkPackage.title}")
    packageRealm.close()
    val context = AppCore.appContext
    var totalLines = 0
    // Keyed by the managed Spot that copyToRealmOrUpdate returns, so the photos added after the
    // loop land on the stored object.
    val areaTopPhotos = mutableMapOf<Spot, Array<Int>>()
    val userCache = mutableMapOf<Int, Category>() // userId to user mapping
    context ?: throw PackageInstallException("Context not set")
    try {
        var parkContext: Spot? = null
        // One transaction covers the whole stream and the top-photo pass that follows it.
        // restartTransaction is called after every counted line.
        realm.beginTransaction()

        // Parse each individual line of JSON data
        var lineCounter = 0
        var line: String?
        BufferedReader(InputStreamReader(GZIPInputStream(input), Charsets.UTF_8)).use { reader ->
            do {
                line = reader.readLine()

                // Inside a do-while, continue jumps to the condition. An empty line keeps the loop
                // going, and the null returned at the end of the stream ends it.
                if (line.isNullOrEmpty())
                    continue

                try {
                    // Only the first part is used, as the type name. An unknown name is logged and
                    // leaves lineType null, so the line is still parsed and counted but matches no
                    // branch.
                    val lineParts2 = line!!.split("_", limit = 4)
                    var lineType: PackageLineType? = null
                    try {
                        lineType = PackageLineType.valueOf(lineParts2[0])
                    } catch (e: Exception) {
                        Logger.error(e, "Error parsing line type for line ${line}")
                    }

                    val json = PackageSyncUtils.parseLine(line!!, lineType === PackageLineType.Trail)
                    if (lineType === PackageLineType.Package) {
                        totalLines = json.getInt("numLines")
                    } else if (lineType === PackageLineType.Area) {
                        // The unmanaged Spot stays in parkContext for every later Trail and Gem
                        // line until another Area line replaces it. Before any Area line it is
                        // null.
                        parkContext = PackageJsonParser.parsePark(json)
                        parkContext.packages.add(packageRef)
                        val array = PackageJsonParser.parseIntegerArray(json, "topPhotos")
                        val managedPark = realm.copyToRealmOrUpdate(parkContext)
                        if (array != null)
                            areaTopPhotos[managedPark] = array
                    } else if (lineType === PackageLineType.ChildArea) {
                        val subArea = PackageJsonParser.parsePark(json)
                        subArea.packages.add(packageRef)
                        // optInt gives 0 for a missing key, and then no parent is set. The parent
                        // must come from an earlier line: a parent at level 1 gives this child
                        // level 2.
                        val parentId = json.optInt("parentId")
                        if (parentId > 0) {
                            val parent = realm.where(Spot::class.java).equalTo("id", parentId).findFirst()
                            if (parent != null) {
                                subArea.parent = parent
                                subArea.level = parent.level + 1
                            }
                        }
                        realm.copyToRealmOrUpdate(subArea)
                    } else if (lineType === PackageLineType.Symbol) {
                        val symbol = PackageJsonParser.parsePlace(json)
                        symbol.packages.add(packageRef)
                        realm.copyToRealmOrUpdate(symbol)
                    } else if (lineType === PackageLineType.Photo) {
                        val photo = PackageJsonParser.parsePhoto(json)
                        photo.packages.add(packageRef)
                        // A User line must come before any line that refers to its id. Otherwise
                        // the cache lookup misses and location stays null.
                        val userId = json.optInt("userId")
                        if (userId > 0)
                            photo.location = userCache[userId]
                        realm.copyToRealmOrUpdate(photo)
                    } else if (lineType === PackageLineType.Trail) {
                        val trail = PackageJsonParser.parseTrail(json, userCache)
                        trail.mode = parkContext
                        trail.packages.add(packageRef)
                        val photoIds = PackageJsonParser.parseIntegerArray(json, "photos")
                        if (photoIds != null) {
                            val result = PackageSyncUtils.queryPhotos(realm, photoIds)
                            if (result != null)
                                trail.sections.addAll(result)
                        }
                        realm.copyToRealmOrUpdate(trail)
                    } else if (lineType === PackageLineType.Gem) {
                        val place = PackageJsonParser.parseSubmittedPlace(json, userCache)
                        place.location = parkContext
                        place.packages.add(packageRef)
                        val photoIds = PackageJsonParser.parseIntegerArray(json, "photoIds")
                        if (photoIds != null) {
                            val result = PackageSyncUtils.queryPhotos(realm, photoIds)
                            if (result != null)
                                place.reviews.addAll(result)
                        }
                        realm.copyToRealmOrUpdate(place)
                    } else if (lineType === PackageLineType.User) {
                        try {
                            val user = PackageJsonParser.parseUser(json)
                            realm.copyToRealmOrUpdate(user)
                            userCache[user.id] = user
                        } catch (e: Exception) {
                            Logger.error(e, "Error parsing user line")
                        }

                    }

                    lineCounter++

                    // Update progress
                    if (totalLines > 0)
                        // With totalLines 200, the first counted line reports 0/200 = 0 and the
                        // 101st reports 100/200 = 0.5. Lines read before the Package line leave
                        // totalLines at 0 and report nothing.
                        updateProgress("PackageInstall", (lineCounter - 1) / totalLines.toFloat(), 0.66f)

                    restartTransaction(realm)
                } catch (e: Exception) {
                    Logger.error(e, "Error parsing line %s", line)
                    // Rethrowing ends the install. The finally block then cancels the uncommitted
                    // transaction, so nothing from this package is kept.
                    throw e
                }
            } while (line != null)
        }

        // Now we resolve the area/photo references
        for ((key, value) in areaTopPhotos) {
            val result = PackageSyncUtils.queryPhotos(realm, value)
            if (result != null)
                key.topPhotos.addAll(result)
        }

        realm.commitTransaction()
    } finally {
        // After a successful commit the transaction is already closed, so cancel runs only when an
        // exception left it open. The Realm is closed either way.
        if (realm.isInTransaction)
            realm.cancelTransaction()
        realm.close()
    }

    // Elapsed milliseconds as fractional seconds, so 2500 ms is logged as 2.5.
    val seconds = (System.currentTimeMillis() - startTime) / 1000f
    Logger.info("Install for ${getPackageId()} took $seconds seconds")
}
