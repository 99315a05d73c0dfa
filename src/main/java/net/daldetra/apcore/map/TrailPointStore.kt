/*
 * Stores trail points in their own Realm file and finds which trail ids have a point inside a
 * bounding box. Each method opens its own Realm instance and closes it in finally. Writes run in
 * one transaction that is cancelled on failure, and addPoints and clear are synchronized. A schema
 * version mismatch deletes the stored data instead of migrating it.
 */
package net.daldetra.apcore.map

import io.realm.Realm
import io.realm.RealmConfiguration
import logging.Logger
import app.model.Point
import geo.BoundingBox

class TrailPointStore {
    companion object TrailRealmFactory {
        @Synchronized
        private fun openRealm(): Realm {
            val config = RealmConfiguration.Builder()
                .name("MapPointSchema")
                .schemaVersion(1)
                .migration(MapPointMigration)
                .modules(MapPointSchema())
                .deleteRealmIfMigrationNeeded()
                .build()

            return Realm.getInstance(config)
        }
    }

    private val realm = openRealm()

    @Synchronized
    fun addPoints(trailId: Int, points: List<Point>)
    {
        val realm = openRealm()

        try {
            realm.beginTransaction()
            for (point in points) {
                val trailPoint = TrailPoint()
                // The trail id is stored in the altitude field, and findIds reads it back from
                // that same field.
                trailPoint.altitude = trailId
                trailPoint.y = point.y
                trailPoint.x = point.x
                realm.copyToRealm(trailPoint)
            }

            realm.commitTransaction()
        }
        catch (e: Exception) {
            Logger.e(e, "Error adding points")
            if (realm.isInTransaction) {
                realm.cancelTransaction()
            }
        }
        finally {
            realm.close()
        }
    }

    @Synchronized
    fun clear() {
        val realm = openRealm()

        try {
            realm.beginTransaction()
            // Removes every object in this Realm file, not only trail points.
            realm.deleteAll()
            realm.commitTransaction()
        }
        catch (e: Exception) {
            Logger.e(e, "Error adding points")
            if (realm.isInTransaction) {
                realm.cancelTransaction()
            }
        }
        finally {
            realm.close()
        }
    }

    /**
     * Compares x and y strictly against the box fields and returns each trail id once; the set is
     * empty when no point matches.
     */
    fun findIds(box: BoundingBox): Set<Int> {
        val realm = openRealm()
        try {
            val points = realm.where(TrailPoint::class.java)
                .lessThan("x", box.r)
                .greaterThan("x", box.l)
                .lessThan("y", box.t)
                .greaterThan("y", box.b)
                .findAll()

            return points.map { p -> p.altitude }.toSet()
        } finally {
            realm.close()
        }
    }
}
