package net.daldetra.apcore

import android.content.Context
import android.graphics.Bitmap
import com.squareup.picasso.OkHttp3Downloader
import com.squareup.picasso.Picasso
import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response

/**
 * The image cache manager
 */

/**
 * @property picasso Picasso cache for remote web images, persisted to disk.
 * @property userPhotoCache Disk based cache for User's profile photo
 */
object ImageCache {
    // An app-global instance of the Picasso Cache for our internet based images
    val picasso : Picasso by lazy {
        // Built on first access; AppContext.context must already be set or the !! throws.
        createPicasso()
    }

    // A disk-based cache for the user's profile photo
    private val userPhotoCache: DiskImageCache by lazy {
        createUserPhotoCache()
    }

    private val cacheName = "UserPhotoCache"
    /**
     * 30 MiB, i.e. 31,457,280 bytes.
     */
    private val maxCacheSize = 30 * 1024 * 1024

    /**
     * Create an app-global instance of the Picasso Cache for our internet-based images
     * Reach out to the remote api when not in the cache
     */
    private fun createPicasso(): Picasso {
        // The OkHttp cache has no size limit, so images accumulate in cacheDir until the system or
        // app clears it.
        val okHttpClient = OkHttpClient.Builder()
                .cache(Cache(AppCore.appContext!!.cacheDir, Long.MAX_VALUE))
                .addNetworkInterceptor { chain ->
                    // Override the response's Cache-Control so images stay in the disk cache for a year
                    chain.proceed(chain.request())
                            ?.newBuilder()
                            ?.header("Cache-Control", "max-age=31536000")
                            ?.build()!!
                }
                .build()

        return Picasso.Builder(AppCore.appContext!!)
                .downloader(OkHttp3Downloader(okHttpClient))
                .build()
    }

    /**
     * Create the disk-based cache manager for the user's photos.
     */
    private fun createUserPhotoCache(): DiskImageCache {
        // JPEG at quality 90 is lossy, so stored photos are not byte-identical to the input.
        return DiskImageCache(AppCore.appContext!!, cacheName, maxCacheSize, Bitmap.CompressFormat.JPEG, 90)
    }
}
