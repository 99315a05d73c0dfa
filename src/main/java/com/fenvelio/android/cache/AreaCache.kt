/*
 * Cache of area models, shared through one instance that loadCache lazily reads from a file in the
 * persistence storage directory.
 */
package com.fenvelio.android.cache

import com.fenvelio.android.localsearch.AreaModel
import net.watchoutforlava.persistence.PersistentObjectFactory
import net.watchoutforlava.persistence.WOPersistentObject
import java.io.File
import java.io.IOException
import java.util.Date

open class AreaCache : WOPersistentObject() {

    var areas: List<AreaModel>? = null
        private set
    private var allAreas: List<AreaModel>? = null
    private var lastAreaCacheDate: Date? = null

    companion object {


        private const val serialVersionUID = 8597092988895973940L


        val cacheName = "AreaCache"

        var instance: AreaCache? = null

        @Throws(IOException::class, ClassNotFoundException::class)
        fun loadCache(): AreaCache? {

            // The disk is read only while instance is null; later calls return the held object
            // without checking the file again.
            if (instance == null) {

                val directory = PersistentObjectFactory.storageDirectory()

                val inputFile = File(directory, cacheName)
                if (inputFile.exists()) {
                    // The as? cast yields null for content of another type instead of throwing.
                    instance = PersistentObjectFactory.readObject(inputFile) as? AreaCache
                }
            }

            return instance

        }

    }

}
