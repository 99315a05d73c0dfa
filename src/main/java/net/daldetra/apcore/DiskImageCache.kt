/*
 * Opens a size-bounded DiskLruCache in a named subdirectory of the app's cache directory. It also
 * keeps the bitmap compression format and quality to use with that cache.
 */
package net.daldetra.apcore

import android.content.Context
import android.graphics.Bitmap
import com.jakewharton.disklrucache.DiskLruCache
import java.io.File
import java.io.IOException
import logging.Logger

class DiskImageCache(
    context: Context,
    uniqueName: String,
    diskCacheSize: Int,
    compressFormat: Bitmap.CompressFormat,
    quality: Int
) {
    // Cache
    private var diskCache: DiskLruCache? = null

    // Settings
    private var compressFormat = Bitmap.CompressFormat.JPEG
    private var quality = 70

    /**
     * If opening fails, the IOException is only logged and diskCache stays null. The format and
     * quality then keep their JPEG and 70 defaults, because their assignments come after the open
     * call.
     */
    init {
        try {
            val cacheFile = getCacheFile(context, uniqueName)
            // VALUE_COUNT 1 stores one value per key. Changing APP_VERSION makes DiskLruCache
            // treat existing entries as a different version.
            diskCache =
                DiskLruCache.open(
                    cacheFile, APP_VERSION,
                    VALUE_COUNT, diskCacheSize.toLong()
                )

            this.compressFormat = compressFormat
            this.quality = quality
        } catch (e: IOException) {
            Logger.error(e, "Error initialing DiskLruImageCache")
        }
    }

    private fun getCacheFile(context: Context, uniqueName: String): File {
        val cachePath = context.cacheDir.path
        // For example, uniqueName "thumbs" gives the path <cacheDir>/thumbs.
        return File(cachePath + File.separator + uniqueName)
    }

    companion object {
        private const val bufferSize = 2048 * 4
        private const val APP_VERSION = 1
        private const val VALUE_COUNT = 1
    }
}
