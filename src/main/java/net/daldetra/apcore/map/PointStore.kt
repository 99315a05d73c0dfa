/*
 * Stores TrailPoint rows in a separate Realm named "MapPointSchema". Each row carries an integer
 * group id in its altitude field, and findPointIds reports which group ids have any point inside a
 * bounding box. savePoints, clearPoints and findPointIds each open their own Realm through
 * createRealm and close it when done. The two write methods are synchronized on the store
 * instance, and createRealm is synchronized on the companion.
 */
package net.daldetra.apcore.map

import io.realm.Realm
import io.realm.RealmConfiguration
import logging.Logger
import app.model.Point
import geo.BoundingBox

class PointStore {

    companion object {
        @Synchronized
        private fun createRealm(): Realm {
            // deleteRealmIfMigrationNeeded makes Realm delete and recreate this file on a schema
            // mismatch, so stored points can vanish after a schema change.
            val realm = Realm.getInstance(RealmConfiguration.Builder()
                    .name("MapPointSchema")
                    .schemaVersion(1)
                    .migration(MapPointMigration)
                    .modules(MapPointSchema())
                    .deleteRealmIfMigrationNeeded()
                    .build())
            return realm
        }
    }

    private val realm: Realm = createRealm()

    @Synchronized
    fun savePoints(i: Int, points: List<Point>) {
        val realm = createRealm()
        try {
            realm.beginTransaction()
            for (boundary in points) {
                val point = TrailPoint()
                // The altitude field holds i, the group id that findPointIds later returns.
                point.altitude = i
                point.x = boundary.x
                point.y = boundary.y
                realm.copyToRealm(point)
            }
            realm.commitTransaction()
        } catch (e: Exception) {
            Logger.error(e, "Error adding points")
            if (realm.isInTransaction) {
                realm.cancelTransaction()
            }
        } finally {
            realm.close()
        }
    }

    @Synchronized
    fun clearPoints() {
        val realm = createRealm()
        try {
            realm.beginTransaction()
            realm.deleteAll()
            realm.commitTransaction()
        } catch (e: Exception) {
            Logger.error(e, "Error adding points")
            if (realm.isInTransaction) {
                realm.cancelTransaction()
            }
        } finally {
            realm.close()
        }
    }

    /**
     * Matches points with x in (l, r] and y in (b, t].
     */
    fun findPointIds(box: BoundingBox): Set<Int> {
        val realm = createRealm()
        return try {
            val points = realm
                    .where(TrailPoint::class.java)
                    .greaterThan("x", box.l)
                    .lessThanOrEqualTo("x", box.r)
                    .lessThanOrEqualTo("y", box.t)
                    .greaterThan("y", box.b)
                    .findAll()
            // The set keeps each group id once, however many of its points match; it is empty when
            // nothing matches.
            points.map(TrailPoint::altitude).toSet()
        } finally {
            realm.close()
        }
    }
}
