/*
 * Drives a photo info panel through views its implementer supplies: showPhoto fills the text,
 * ratings and listeners for one Photo, and the default methods animate an expand arrow and switch
 * between the caption panel and the rating container. The interface keeps no state of its own;
 * each switch is decided by reading captionView's visibility. showPhoto makes this object the
 * panel's expand listener and the editable stars' rating listener, so expand and rating callbacks
 * come back into these methods once a photo has been shown.
 */
package app.gallery

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.hikingproject.android.R
import net.daldetra.aputils.widget.ExpandablePanel
import net.daldetra.aputils.widget.starview.StarView
import app.packages.NamedItem
import app.packages.Photo
import app.packages.RatedPhoto

interface PanelStateListener : ExpandablePanel.ExpandListener, StarView.RatingChangedListener {
    /**
     * Called when our panel slides.
     */
    fun updateUserRating(rating: Float, fromUser: Boolean)

    /**
     * Nothing happens while collapsing; the arrow changes only in onExpanding and onHeightKnown.
     */
    override fun onCollapsing(handle: View, content: View) { }

    /**
     * Called when the panel should be collapsed.
     */
    override fun onExpanding(handle: View, content: View) {
        // The arrow fades out only after it has rotated back to 0: 250 ms of rotation, then 500 ms
        // of fade.
        toggleImageView?.animate()?.rotation(0f)?.setDuration(250)?.withEndAction {
            fadeOutIcon()
        }
    }

    private fun fadeOutIcon() {
        toggleImageView?.animate()?.alpha(0f)?.setDuration(500)
    }

    /**
     * Called when the panel is expanded or collapsed so that we can update state.
     */
    override fun onHeightKnown(expanded: Boolean) {
        // Sets the settled state with no animation; a collapsed panel only hides the arrow and
        // keeps its last rotation.
        if (expanded) {
            toggleImageView?.alpha = 1f
            // 180 degrees marks the expanded arrow, and collapse rotates it back to 0.
            toggleImageView?.rotation = 180f
        } else {
            // Rotation is left unchanged here; only the alpha hides the arrow.
            toggleImageView?.alpha = 0f
        }
    }

    /**
     * Called when the panel is offset externally.
     */
    override fun onRatingChanged(offset: Float, dra: Boolean) {
        // Ensure we're visible
        if (captionView?.visibility == View.GONE) {
            // A rating made while the caption is GONE first runs toggleRate's else branch: the
            // rating container fades and the panel comes back. updateUserRating still gets the
            // value at once.
            toggleRate()
        }
        // Notify hosting view
        updateUserRating(offset, dra)
    }

    fun toggleRate() {
        // The direction is read from captionView alone, not from which of panel and
        // ratingContainer is shown.
        if (captionView?.visibility == View.VISIBLE) {
            // Reset the incoming view's alpha, since an earlier toggle faded it to 0.
            ratingContainer?.alpha = 1.0f
            // Select the details panel
            actionButton?.text = actionButton?.context?.getString(R.string.phsp_btn_text_details)
            // Visibility is swapped only after the 250 ms fade ends, so the outgoing view stays
            // shown while it animates.
            captionView?.animate()?.alpha(0f)?.setDuration(250)?.withEndAction {
                showDetails()
            }

        } else {
            // The first branch faded the caption to 0, so it is set back to full alpha before it
            // shows again.
            captionView?.alpha = 1.0f
            // Select the normal panel
            actionButton?.text = actionButton?.context?.getString(R.string.phsp_btn_text_photo)
            ratingContainer?.animate()?.alpha(0f)?.setDuration(250)?.withEndAction {
                showPanel()
            }
        }
    }

    private fun showDetails() {
        panel?.visibility = View.GONE
        ratingContainer?.visibility = View.VISIBLE
    }

    private fun showPanel() {
        panel?.visibility = View.VISIBLE
        ratingContainer?.visibility = View.GONE
    }

    /**
     * Every text, star value and visibility it touches is overwritten, so calling it again for the
     * next photo leaves nothing from the previous one.
     */
    fun showPhoto(photo: Photo) {
        profileImageView?.setImageResource(R.drawable.photo_icon)
        // Update the owner
        loadImage(photo.owner)
        // Update the title
        var text = "" + (photo.title ?: "")
        
        val description = photo.description
        // A null or empty description adds nothing; otherwise it goes on a new line.
        if (description != null && description.isNotEmpty()) {
            text += "\n$description"
        }

        val owner = photo.owner
        if (owner != null) {
            val creator = owner.name
            if (creator != null && creator.isNotEmpty()) {
                // Example: title "Ridge", description "Steep", owner name "N" give "Ridge\nSteep -
                // N". With a null title and no description, an owner alone gives " - N".
                text += " - $creator"
            }
        }

        subtitleView?.text = text
        // Ensure we are closed
        panel?.relayout(false)
        // Add a listener
        panel?.expandListener = this
        // Update the user rating
        if (photo is RatedPhoto) {
            starsView?.visibility = View.VISIBLE
            // ratio becomes the star value; the count label is cleared when count is 0 or less, so
            // "(0)" never appears.
            starsView?.rating = photo.ratio.toFloat()
            // update the count
            ratingLabel?.text = if (photo.count > 0) "(" + photo.count + ")" else null
        } else {
            // Unrated photos hide the stars and clear the count.
            starsView?.visibility = View.GONE
            ratingLabel?.text = null
        }
        // Ensure we're visible
        if (captionView?.visibility == View.GONE) {
           toggleRate()
        }
        // Reset our rating
        editableStarView?.rating = 0f
        // And attach our listener
        editableStarView?.ratingChangedListener = this
        // Change to the community rating style
        starsView?.ratingStyle = StarView.RatingStyle.Community
    }

    /**
     * Called when captionView is GONE, both before sliding and after binding a photo.
     */
    fun loadImage(owner: NamedItem?)

    /**
     * Every view is nullable and each use goes through ?., so a missing view skips that step
     * instead of throwing.
     */
    val panel: ExpandablePanel?
    val ratingLabel: TextView?
    val editableStarView: StarView?
    val starsView: StarView?
    val subtitleView: TextView?
    val captionView: View?
    val ratingContainer: View?
    val actionButton: Button?
    val toggleImageView: ImageView?
    val profileImageView: ImageView?
}
