/*
 * Installs one package's content from a line-by-line JSON stream, gzipped by default, into the
 * data Realm. Each stored object is linked to the package record found in the package Realm.
 * installPackage opens both realms and wraps importPackageLines in a transaction. It commits on
 * success and always cancels any still-open transaction and closes both realms. Lines that carry
 * numTrails describe an area and become the current spot. The trail lines that follow attach to
 * that spot and drive the progress fraction. restartTransaction is called on the sync package
 * after each batch of inserts.
 */
package net.daldetra.apcore.sync.packagesync

import app.model.Package
import app.model.packageRef
import app.model.PackageRef
import app.model.Spot
import io.realm.Realm
import java.io.BufferedReader
import java.io.InputStream
import java.util.zip.GZIPInputStream
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.openDataRealm
import net.daldetra.apcore.openPackageRealm
import net.daldetra.aputils.packagesync.PackageInstallException
import org.json.JSONObject
import logging.Logger

@Throws(PackageInstallException::class)
fun SyncPackage.installPackage(input: InputStream, gzipped: Boolean = true) {
    val start = System.currentTimeMillis()
    val packagesRealm = AppCore.openDataRealm()
    val appRealm        = AppCore.openPackageRealm()

    // This check runs after both realms are opened and before the try, so the install can't
    // proceed without the application context.
    if (AppCore.appContext == null) {
        throw PackageInstallException("Context not set")
    }

    try {
        packagesRealm.beginTransaction()

        // gzipped defaults to true, so a caller with an uncompressed stream must pass false
        // explicitly.
        val stream = if (gzipped) {
            GZIPInputStream(input)
        } else {
            input
        }

        importPackageLines(this, BufferedReader(stream.reader(), 8192), packagesRealm, appRealm)

        packagesRealm.commitTransaction()
    } finally {
        // A transaction is still open here only when an exception skipped commitTransaction.
        // Cancelling it discards the uncommitted writes before the realms close.
        if (packagesRealm.isInTransaction) {
            packagesRealm.cancelTransaction()
        }

        packagesRealm.close()
        appRealm.close()
    }
    // Milliseconds are turned into seconds for the log, so a 2500 ms install logs as 2.5 seconds.
    val elapsedSeconds = (System.currentTimeMillis() - start).toFloat() / 1000
    Logger.debug("Install for ${this.getPackageId()} took $elapsedSeconds seconds")
}

@Throws(Exception::class)
    private fun importPackageLines(syncPackage: SyncPackage, reader: BufferedReader, packagesRealm: Realm,
                                   appRealm: Realm) {

        // The package must already exist in the package Realm under this id. If it doesn't, the
        // IllegalArgumentException below aborts the whole install.
        val appRealmPackage = appRealm
                .where(Package::class.java)
                    .equalTo("id", syncPackage.getPackageId())
                .findFirst()

        var appRealmPackageRef: PackageRef? = null

        if (appRealmPackage != null) {
            appRealmPackageRef = appRealmPackage.packageRef()
        } else {
            throw IllegalArgumentException("Unable to find package with id "
                    + syncPackage.getPackageId())
        }

        Logger.debug("Installing ${appRealmPackage.title}")

        reader.use {
            var currentSpot: Spot? = null
            var line: String? = null
            var currLineNum = 0
            var totalTrails = 0

            while (true) {
                line = reader.readLine()

                if (line == null) {
                    break
                }

                line = PackageSyncUtils.normalizeLine(line)

                try {
                    val jsonObject = JSONObject(line)

                    // optInt returns -1 when numTrails is absent, so that default marks a trail
                    // line. numTrails from every area line adds to totalTrails, the denominator
                    // for progress.
                    if (jsonObject.optInt("numTrails", -1) != -1) {
                        totalTrails += jsonObject.getInt("numTrails")

                        currentSpot = PackageParsers.parseArea(jsonObject)
                        currentSpot.packages.add(appRealmPackageRef)
                        packagesRealm.insertOrUpdate(currentSpot)

                        val areas = PackageParsers.parseAreas(jsonObject)
                        areas.forEach { area ->
                            var parent: Spot? = null

                            // The parent is looked up among spots already written to the data
                            // Realm. If none is found, parent stays null and the area gets level
                            // 1. A found parent at level 2 gives this area level 3.
                            if (area.parentId != null) {
                                parent = packagesRealm.where(Spot::class.java)
                                        .equalTo("id", area.parentId!!)
                                        .findFirst()
                                area.parent = parent
                                area.level = (parent?.level ?: 0) + 1
                            } else {
                                // Areas without a parentId hang directly under the area line's
                                // spot at level 1.
                                area.parent = currentSpot
                                area.level = 1
                            }

                            area.packages.add(appRealmPackageRef)
                            packagesRealm.insertOrUpdate(area)
                        }
                        syncPackage.restartTransaction(packagesRealm)

                        val gems = PackageParsers.parseGems(jsonObject)
                        gems.forEach { gem ->
                            gem.location = currentSpot
                            gem.packages.add(appRealmPackageRef)
                            packagesRealm.insertOrUpdate(gem)

                            gem.reviews.forEach { review ->
                                review.packages.add(appRealmPackageRef)
                                packagesRealm.insertOrUpdate(review)
                            }
                        }
                        syncPackage.restartTransaction(packagesRealm)

                        val symbols = PackageParsers.parseSymbols(jsonObject)
                        symbols.forEach { symbol ->
                            symbol.packages.add(appRealmPackageRef)
                            packagesRealm.insertOrUpdate(symbol)
                        }
                        syncPackage.restartTransaction(packagesRealm)

                        val photos = PackageParsers.parsePhotos(jsonObject)
                        photos.forEach { photo ->
                            photo.packages.add(appRealmPackageRef)
                            packagesRealm.insertOrUpdate(photo)
                        }
                        syncPackage.restartTransaction(packagesRealm)
                    } else {
                        val ride = PackageParsers.parseTrail(jsonObject)
                        ride.packages.add(appRealmPackageRef)
                        // The trail belongs to the most recent area line. It is null if no area
                        // line has come before it in the stream.
                        ride.mode = currentSpot

                        val photos = PackageParsers.parsePhotos(jsonObject)
                        photos.forEach { photo ->
                            photo.packages.add(appRealmPackageRef)
                            packagesRealm.insertOrUpdate(photo)
                        }

                        // The trail's photos are stored as standalone objects and also added to
                        // its sections.
                        ride.sections.addAll(photos)
                        packagesRealm.insertOrUpdate(ride)

                        syncPackage.restartTransaction(packagesRealm)
                        // Progress is trails installed over trails announced so far. The 5th trail
                        // line after area lines announcing 20 trails reports 5 / 20 = 0.25.
                        currLineNum++

                        syncPackage.updateProgress("PackageInstall",
                                currLineNum.toFloat() / totalTrails.toFloat(), .66f)
                    }
                } catch (e: Exception) {
                    // The offending line is logged, and the exception is rethrown so
                    // installPackage's finally block cancels the open transaction.
                    Logger.error(e, "Error parsing line %s", line)
                    throw e
                }
            }
        }
    }
