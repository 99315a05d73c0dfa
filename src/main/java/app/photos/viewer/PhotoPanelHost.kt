package app.photos.viewer

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.hikingproject.android.R
import net.daldetra.aputils.widget.ExpandablePanel
import net.daldetra.aputils.widget.starview.StarView
import model.Owner
import model.Photo
import app.packages.RatedPhoto

interface PhotoPanelHost : ExpandablePanel.ExpandListener, StarView.RatingChangedListener {
    /**
     * Called when our panel slides.
     */
    fun onSlide(offset: Float, dismissing: Boolean)

    fun attach(handle: View, content: View) { }

    /**
     * Called when the panel should be collapsed.
     */
    fun collapse(handle: View, content: View) {
        // The arrow fades out only after it has rotated back to 0: 250 ms of rotation, then 500 ms
        // of fade.
        arrowView?.animate()?.rotation(0f)?.setDuration(250)?.withEndAction {
            fadeOutIcon()
        }
    }

    private fun fadeOutIcon() {
        arrowView?.animate()?.alpha(0f)?.setDuration(500)
    }

    /**
     * Called when the panel is expanded or collapsed so that we can update state.
     */
    fun setArrowState(expanded: Boolean) {
        if (expanded) {
            arrowView?.alpha = 1f
            // 180 degrees marks the expanded arrow, and collapse rotates it back to 0.
            arrowView?.rotation = 180f
        } else {
            // Rotation is left unchanged here; only the alpha hides the arrow.
            arrowView?.alpha = 0f
        }
    }

    /**
     * Called when the panel is offset externally.
     */
    fun slideTo(offset: Float, dra: Boolean) {
        // Ensure we're visible
        if (toggleView?.visibility == View.GONE) {
            ensureVisible()
        }
        // Notify hosting view
        onSlide(offset, dra)
    }

    fun toggleMode() {
        if (toggleView?.visibility == View.VISIBLE) {
            // Reset the incoming view's alpha, since an earlier toggle faded it to 0.
            detailsView?.alpha = 1.0f
            // Select the details panel
            actionButton?.text = actionButton?.context?.getString(R.string.phsp_btn_text_details)
            // Visibility is swapped only after the 250 ms fade ends, so the outgoing view stays
            // shown while it animates.
            toggleView?.animate()?.alpha(0f)?.setDuration(250)?.withEndAction {
                showDetails()
            }

        } else {
            toggleView?.alpha = 1.0f
            // Select the normal panel
            actionButton?.text = actionButton?.context?.getString(R.string.phsp_btn_text_photo)
            detailsView?.animate()?.alpha(0f)?.setDuration(250)?.withEndAction {
                showPanel()
            }
        }
    }

    private fun showDetails() {
        panel?.visibility = View.GONE
        detailsView?.visibility = View.VISIBLE
    }

    private fun showPanel() {
        panel?.visibility = View.VISIBLE
        detailsView?.visibility = View.GONE
    }

    fun bindPhoto(photo: Photo) {
        iconView?.setImageResource(R.drawable.photo_icon)
        // Update the owner
        setOwner(photo.owner)
        // Update the title
        var text = "" + (photo.title ?: "")
        
        val description = photo.description
        if (description != null && description.isNotEmpty()) {
            text += "\n$description"
        }

        val owner = photo.owner
        if (owner != null) {
            val creator = owner.name
            if (creator != null && creator.isNotEmpty()) {
                text += " - $creator"
            }
        }

        titleView?.text = text
        // Ensure we are closed
        panel?.requestExpanded(false)
        // Add a listener
        panel?.setExpandListener(this)
        // Update the user rating
        if (photo is RatedPhoto) {
            userRatingView?.visibility = View.VISIBLE
            userRatingView?.rating = photo.ratio.toFloat()
            // update the count
            countView?.text = if (photo.count > 0) "(" + photo.count + ")" else null
        } else {
            userRatingView?.visibility = View.GONE
            countView?.text = null
        }
        // Ensure we're visible
        if (toggleView?.visibility == View.GONE) {
           ensureVisible()
        }
        // Reset our rating
        ratingView?.rating = 0f
        // And attach our listener
        ratingView?.setRatingChangedListener(this)
        // Change to the community rating style
        userRatingView?.setRatingStyle(StarView.RatingStyle.Community)
    }

    /**
     * Called when toggleView is GONE, both before sliding and after binding a photo.
     */
    fun ensureVisible()

    fun setOwner(owner: Owner?)

    val panel: ExpandablePanel?
    val countView: TextView?
    val ratingView: StarView?
    val userRatingView: StarView?
    val titleView: TextView?
    val toggleView: View?
    val detailsView: View?
    val actionButton: Button?
    val arrowView: ImageView?
    val iconView: ImageView?
}
