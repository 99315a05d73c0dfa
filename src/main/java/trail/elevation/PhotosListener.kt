/*
 * Receives the photos that downloaded successfully once all downloads have finished.
 */
package trail.elevation

interface PhotosListener {
    fun onPhotosLoaded(photos: List<SlideShowPhoto>)
}
