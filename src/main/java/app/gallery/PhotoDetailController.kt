package app.gallery

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bluelinelabs.conductor.Controller
import com.hikingproject.android.R
import app.packages.Photo

/**
 * Our controller for the photo details.
 */
abstract class PhotoDetailController : Controller() {

    interface PhotoDetailListener {
        fun onCloseRequested()
    }

    /**
     * Notify that the appropriate photo has changed.
     */
    abstract fun onPhotoChanged(newPhoto: Photo?)

    /**
     * Our photo.
     */
    var photo: Photo? = null
        set(value) {
            // The field is assigned before notifying, so onPhotoChanged sees the updated photo.
            // Null is passed on as well.
            field = value

            // Notify that our photo has changed.
            onPhotoChanged(value)
        }

    /**
     * Our listener.
     */
    var listener: PhotoDetailListener? = null

    /**
     * Our close button.
     */
    var closeButton: ImageView? = null
        /**
         * Set only from the inflated layout, and null whenever no view is held.
         */
        private set

    /**
     * Our photo's image view.
     */
    var photoImageView: ImageView? = null
        private set

    /**
     * Called when our button is clicked.
     */
    private fun onCloseClicked(view: View) {
        listener?.onCloseRequested()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        return inflater.inflate(R.layout.controller_photo_detail, container, false).apply {

            photoImageView = findViewById(R.id.imageView)
            // Setup button
            closeButton = findViewById(R.id.close_button)
            // The safe call leaves the button unwired if the layout has no close_button.
            closeButton?.setOnClickListener { onCloseClicked(it) }

        }
    }

    override fun onDestroyView(view: View) {
        // closeButton is cleared after the superclass call, so no view reference outlives this
        // point.
        super.onDestroyView(view)

        // Null out subviews
        closeButton = null
        photoImageView = null
    }
}
