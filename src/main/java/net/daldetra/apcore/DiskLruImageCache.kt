/*
 * Opens a size-capped disk LRU cache in a folder named uniqueName under the app's cache directory.
 * It keeps the compression format and quality to use for bitmaps.
 */
package net.daldetra.apcore

import android.content.Context
import android.graphics.Bitmap
import com.jakewharton.disklrucache.DiskLruCache
import logging.Logger
import java.io.File
import java.io.IOException

class DiskLruImageCache(context: Context, uniqueName: String, diskCacheSize: Int, compressFormat: Bitmap.CompressFormat, quality: Int) {
    /**
     * These defaults (JPEG, 70) stay in effect when opening the cache throws, because the
     * assignments after open are skipped.
     */
    private var compressFormat = Bitmap.CompressFormat.JPEG
    private var quality = 70
    private var cacheFile: DiskLruCache? = null

    init {
        try {
            // If open throws IOException, the error is logged and cacheFile stays null.
            cacheFile = DiskLruCache.open(createCacheFile(context, uniqueName), APP_VERSION, VALUE_COUNT, diskCacheSize.toLong())
            this.compressFormat = compressFormat
            this.quality = quality
        } catch (e: IOException) {
            Logger.error(e, "Error initialing DiskLruImageCache")
        }
    }

    private fun createCacheFile(context: Context, uniqueName: String): File {
        // For example, uniqueName "thumbs" gives "<cacheDir>/thumbs".
        return File(context.cacheDir.path + File.separator + uniqueName)
    }

    companion object {
        private val BUFFER_SIZE = 8192  // 8K
        private val APP_VERSION = 1
        private val VALUE_COUNT = 1
    }
}
