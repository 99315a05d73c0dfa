/*
 * Starts a Picasso fetch for each photo's medium URL and counts the callbacks, successes and
 * failures alike. When the count equals the number of photos, the listener receives a copy of the
 * successful ones. An empty list starts no fetches, so the listener is never called. A photo that
 * appears twice is counted twice but reported once, because of the contains check.
 */
package trail.elevation

import com.squareup.picasso.Callback
import net.daldetra.apcore.ImageCache
import java.util.ArrayList
import java.util.Collections

/*
 * Downloads the specified photos, and calls the callback with all photos that have been successfully downloaded
 */
class PhotoDownloader(private val photos: List<SlideShowPhoto>, private val listener: PhotosListener) : Runnable {
    private var completedCount = 0
    private var downloaded: MutableList<SlideShowPhoto> = Collections.synchronizedList(ArrayList())

    fun checkComplete() {
        if (completedCount == photos.size) {
            listener.onPhotosLoaded(downloaded.toList())
        }
    }

    /**
     * Synchronized so that the count update, the list insert and the completion check happen
     * together for each callback.
     */
    @Synchronized
    fun onPhotoDownloaded(photo: SlideShowPhoto?) {
        completedCount++
        if (photo != null && !downloaded.contains(photo)) {
            downloaded.add(photo)
        }
        checkComplete()
    }

    override fun run() {
        photos.forEach { photo ->
            ImageCache.picasso
                .load(photo.mediumUrl)
                .fetch(object : Callback {
                    override fun onSuccess() {
                        onPhotoDownloaded(photo)
                    }

                    override fun onError(e: Exception) {
                        onPhotoDownloaded(null)
                    }
                })
        }
    }


}
