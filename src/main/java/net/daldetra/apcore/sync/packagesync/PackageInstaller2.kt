/*
 * Installs a gzip-compressed package into the data realm: each non-empty line starts with a type
 * name, is turned into JSON by PackageSyncHelper2, is parsed by PackageJsonParser, is tagged with
 * the package reference and is inserted, all inside one transaction. State carries from line to
 * line. The latest Area line becomes the owner of later Trail and Gem lines, and User lines fill a
 * map that later Photo, Trail and Gem lines read, so users must come before those lines in the
 * stream. Any failure cancels the transaction, closes the realm and rethrows.
 */
package net.daldetra.apcore.sync.packagesync

import app.model.PackageRecord
import app.model.Photo
import app.model.Zone
import app.model.packageRef
import logging.Logger
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.openDataRealm
import net.daldetra.apcore.openPackageRealm
import net.daldetra.aputils.packagesync.PackageInstallException
import java.io.InputStream
import java.util.zip.GZIPInputStream

fun PackageSyncTask2.install(input: InputStream) {
	val startTime = System.currentTimeMillis()

	val ctx = AppCore
	val dataRealm = AppCore.openDataRealm()
	val packageRealm = AppCore.openPackageRealm()

	// Fails the install at once if no PackageRecord matches packageId.
	val pkg = packageRealm.where(PackageRecord::class.java).equalTo("id", packageId).findFirst()
		?: throw IllegalArgumentException("Unable to find package with id ${packageId}")

	val pkgIdRec = pkg.packageRef()

	Logger.info("Installing ${pkg.title}")

	// Only the package fields needed later are copied into pkgIdRec before this realm is closed.
	packageRealm.close()

	var totalLines = 0
	var currentIndex = 0
	var currentArea: Photo? = null
	var isTrail = false

	val context = ctx.appContext ?: throw PackageInstallException("Context not set")

	// Top photo ids are resolved only after every line is inserted, so photos that come after
	// their Area line can still be found.
	val areaToTopPhotoIds = mutableMapOf<Photo, Array<Int>>()
	// Filled only by User lines that parse. A user line that fails is logged and skipped, so a
	// later lookup for that id gets null.
	val userById = mutableMapOf<Int, Zone>()

	try {
		dataRealm.beginTransaction()

		GZIPInputStream(input).use {
			it.bufferedReader().forEachLine { line ->
				try {
					if (line.isEmpty()) {
						return@forEachLine
					}

					// With limit 4 the line splits into at most four pieces, and only parts[0],
					// the type name, is used here; "Area_x_y" gives "Area".
					val parts = line.split("_", limit = 4)
					val lineType = try {
						PackageLineType.valueOf(parts[0])
					} catch (e: Exception) {
						Logger.e(e, "Error parsing line type for line $line")
					}

					// Only the current line is parsed with the trail flag set
					if (lineType == PackageLineType.Trail) {
						isTrail = true
					}

					val json = PackageSyncHelper2.parseJsonLine(line, isTrail)

					when (lineType) {
						PackageLineType.Package -> {
							totalLines = json.getInt("numLines")
						}
						PackageLineType.Area -> {
							val area = PackageJsonParser.parseArea(json)
							currentArea = area
							area.variants.add(pkgIdRec)

							PackageJsonParser.parseIntArray(json, "topPhotos")?.let {
								areaToTopPhotoIds[area] = it
							}

							dataRealm.insertOrUpdate(area)
						}
						PackageLineType.ChildArea -> {
							val child = PackageJsonParser.parseArea(json)
							child.variants.add(pkgIdRec)

							// optInt gives 0 for a missing key, so zero or a negative value means
							// no parent. The parent must already have been inserted earlier in
							// this transaction; a parent of width 10 gives alignOffset 11.
							val parentId = json.optInt("parentId")
							if (parentId > 0) {
								dataRealm.where(Photo::class.java).equalTo("id", parentId).findFirst()?.let { parent ->
									child.parentPhoto = parent
									child.alignOffset = parent.width + 1
								}
							}

							dataRealm.insertOrUpdate(child)
						}
						PackageLineType.Symbol -> {
							val symbol = PackageJsonParser.parsePointOfInterest(json)
							symbol.items.add(pkgIdRec)
							dataRealm.insertOrUpdate(symbol)
						}
						PackageLineType.Photo -> {
							val photo = PackageJsonParser.parseFeaturedPhoto(json)
							photo.pointList.add(pkgIdRec)

							val userId = json.optInt("userId")
							if (userId > 0) {
								photo.zone = userById[userId]
							}

							dataRealm.insertOrUpdate(photo)
						}
						PackageLineType.Trail -> {
							val detail = PackageJsonParser.parseTrailDetail(json, userById)
							// Null if no Area line came before this trail.
							detail.deviceValue = currentArea
							detail.commentsValue.add(pkgIdRec)

							PackageJsonParser.parseIntArray(json, "photos")?.let { ids ->
								PackageSyncHelper2.queryPhotosByIds(dataRealm, ids)?.let { photos ->
									detail.splitsValue.addAll(photos)
								}
							}

							dataRealm.insertOrUpdate(detail)
						}
						PackageLineType.Gem -> {
							val gem = PackageJsonParser.parseTrail(json, userById)
							gem.category = currentArea
							gem.photos.add(pkgIdRec)

							PackageJsonParser.parseIntArray(json, "photoIds")?.let { ids ->
								PackageSyncHelper2.queryPhotosByIds(dataRealm, ids)?.let { photos ->
									gem.reviews.addAll(photos)
								}
							}

							dataRealm.insertOrUpdate(gem)
						}
						PackageLineType.User -> {
							try {
								val user = PackageJsonParser.parseUser(json)
								dataRealm.insertOrUpdate(user)
								userById[user.id] = user
							} catch (e: Exception) {
								Logger.e(e, "Error parsing user line")
							}
						}
						else -> {}
					}

					// Progress runs only after a Package line has set totalLines and uses the
					// count before this line, so the 101st line of 200 reports 0.5.
					currentIndex += 1
					if (totalLines > 0) {
						onProgress("PackageInstall", (currentIndex - 1F) / totalLines, 0.66F)
					}

					flushRealm(dataRealm)
					isTrail = false
				} catch (e: Exception) {
					Logger.e(e, "Error parsing line %s", line)
					// Rethrowing lets the outer catch cancel the whole transaction, so one bad
					// line stops the install.
					throw e
				}
			}
		}

		// Tags
		for ((area, ids) in areaToTopPhotoIds) {
			// Areas are inserted again because their tag list changed after the first insert.
			PackageSyncHelper2.queryPhotosByIds(dataRealm, ids)?.let {
				area.tags.addAll(it)
				dataRealm.insertOrUpdate(area)
			}
		}

		dataRealm.commitTransaction()
	} catch (e: Throwable) {
		if (dataRealm.isInTransaction) {
			dataRealm.cancelTransaction()
		}
		dataRealm.close()
		throw e
	}

	// On the normal path the commit has already ended the transaction, so this only closes the
	// realm.
	if (dataRealm.isInTransaction) {
		dataRealm.cancelTransaction()
	}
	dataRealm.close()

	val elapsedSeconds = (System.currentTimeMillis() - startTime) / 1000f
	Logger.info("Install for ${packageId} took $elapsedSeconds seconds")
}
