/*
 * Shows a list of photos in a swipeable pager, one page per photo, with overlays for a page
 * counter, a star rating and an expandable panel. Subclasses supply the detail controller, which
 * each page's child router gets along with that page's photo and this gallery as its listener.
 * setPhotos fills the pager and jumps to the index taken from the arguments, and page selection
 * keeps currentIndex and the counter in step. View references exist only between onCreateView and
 * onDestroyView, while the photo list is dropped again in onDetach.
 */
package app.gallery

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.hikingproject.android.R
import app.packages.Photo
import app.packages.RatedPhoto
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import net.daldetra.aputils.widget.ExpandablePanel
import net.daldetra.aputils.widget.starview.StarView

/**
 * Abstract base for a photo gallery viewer.
 * Subclasses create the detail controller shown on each page.
 */
abstract class PhotoGalleryController(args: Bundle) : Controller(args),
        ViewPager.OnPageChangeListener, PanelStateListener, PhotoDetailController.PhotoDetailListener {

    /**
     * View fields required by a supertype; they are bound in onCreateView and nulled in
     * onDestroyView, so each use goes through a safe call.
     */
    override var profileImageView: ImageView? = null
    override var subtitleView: TextView? = null
    override var panel: ExpandablePanel? = null
    override var toggleImageView: ImageView? = null
    override var ratingContainer: View? = null
    override var actionButton: Button? = null
    override var ratingLabel: TextView? = null
    override var captionView: View? = null
    override var starsView: StarView? = null
    override var editableStarView: StarView? = null

    /**
     * Starts from the index in the arguments and afterwards changes only in onPageSelected.
     */
    var currentIndex: Int = args.getInt(ARGS_PHOTO_INDEX)
        private set

    private var pager: ViewPager? = null
    private var adapter: com.bluelinelabs.conductor.support.RouterPagerAdapter? = null
    private var headerOverlay: View? = null
    private var footerOverlay: View? = null
    private var counterText: TextView? = null
    /**
     * Null before setPhotos and again after onDetach; every reader treats null as an empty
     * gallery.
     */
    private var photos: List<Photo>? = null

    /**
     * Called once for each page router that has no root controller yet, so a router kept by the
     * adapter reuses its existing detail controller.
     */
    abstract fun createDetailController(): PhotoDetailController

    override fun onAttach(view: View) {
        super.onAttach(view)
        // Attaches the adapter built in onCreateView; onDetach detaches it again.
        this.pager?.setAdapter(this.adapter)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = inflater.inflate(R.layout.photo_gallery, container, false)

        this.pager = view.findViewById(R.id.view_pager)
        this.pager?.setPageMargin(container.context.resources
            .getDimension(R.dimen.page_margin).toInt())

        // RouterPagerAdapter gives each page its own child router, which configureRouter fills.
        this.adapter = object : com.bluelinelabs.conductor.support.RouterPagerAdapter(this) {
            // No pages while photos is null, as before setPhotos or after onDetach.
            override fun getCount(): Int = photos?.size ?: 0

            // Sets up the detail controller for the photo at this page.
            override fun configureRouter(router: Router, position: Int) {
                // The position is below getCount, so it lies inside the list while photos is
                // non-null.
                val photo: Photo? = photos?.get(position)
                if (photo != null) {
                    // A detail controller is pushed under the tag only when router.hasRootController() is false;
                    // either way, the controller found under that tag gets this page's photo and
                    // the gallery.
                    if (!router.hasRootController()) {
                        router.setRoot(RouterTransaction.with(createDetailController())
                            .tag(ARGS_PHOTO_DETAIL_CONTROLLER))
                    }
                    val controller = router.getControllerWithTag(ARGS_PHOTO_DETAIL_CONTROLLER)
                    if (controller is PhotoDetailController) {
                        controller.photo = photo
                        controller.listener = this@PhotoGalleryController
                    }
                }
            }
        }

        this.headerOverlay = view.findViewById(R.id.headerOverlay)
        this.footerOverlay = view.findViewById(R.id.footerOverlay)
        this.counterText = view.findViewById(R.id.counter)
        this.profileImageView = view.findViewById(R.id.favoriteIcon)
        this.subtitleView = view.findViewById(R.id.subtitle)
        this.panel = view.findViewById(R.id.panel)
        this.toggleImageView = view.findViewById(R.id.expandArrow)

        this.starsView = view.findViewById(R.id.userRating)
        this.starsView?.editable = false
        this.ratingLabel = view.findViewById(R.id.ratingLabel)

        this.actionButton = view.findViewById(R.id.actionButton)
        this.actionButton?.setOnClickListener { onCloseClicked(it) }

        // Bound to the same view as panel, so onRatingChanged tests the panel's visibility.
        this.captionView = view.findViewById(R.id.panel)
        this.ratingContainer = view.findViewById(R.id.actionBar)
        this.editableStarView = view.findViewById(R.id.communityRating)

        // Clearing reports a rating of 0, which updateUserRating turns into the community rating
        // display.
        view.findViewById<View>(R.id.clearRating)
            .setOnClickListener { onCollapseClicked(it) }

        this.pager?.addOnPageChangeListener(this)
        view.findViewById<View>(R.id.close_button)
            .setOnClickListener { onBackButtonClicked(it) }

        onViewBound(view)
        return view
    }

    /**
     * Called each time a view has been created for this controller.
     */
    open fun onViewBound(view: View) {
    }

    private fun onCloseClicked(view: View) {
        toggleRate()
    }

    private fun onCollapseClicked(view: View) {
        onRatingChanged(0f, true)
    }

    private fun onBackButtonClicked(view: View) {
        // Pops only when the backstack is not empty.
        if (router.backstack.isNotEmpty()) {
            router.popCurrentController()
        }
    }

    override fun onPageScrollStateChanged(position: Int) {}

    /**
     * Keeps currentIndex in step with the pager so that currentPhoto and updateUserRating read the
     * shown page.
     */
    override fun onPageSelected(position: Int) {
        currentIndex = position
        photos?.get(position)?.let { showPhoto(it) }
        updateCounter(position)
    }

    val currentPhoto: Photo? get() = photos?.get(currentIndex)

    /**
     * The adapter is notified before setCurrentItem so the pager already has pages to jump to. The
     * bounds check covers a stale index: with currentIndex 3 and two photos, showPhoto and the
     * counter update are skipped.
     */
    fun setPhotos(photos: List<Photo>) {
        this.photos = photos
        adapter?.notifyDataSetChanged()
        pager?.setCurrentItem(currentIndex, false)
        if (this.photos != null && currentIndex < photos.size) {
            showPhoto(photos[currentIndex])
            updateCounter(currentIndex)
        }
    }

    fun updateCounter(position: Int) {
        // Shows a one-based position, so position 0 of 5 photos reads "1 of 5"; with no list the
        // total is 0.
        counterText?.text = "${position + 1} of ${photos?.size ?: 0}"
    }

    /**
     * The header's alpha decides the direction: only a fully transparent header makes both
     * overlays fade in, while any other alpha, including one still mid-fade, makes them fade out
     * over 250 ms.
     */
    fun toggleOverlays() {
        val visible = headerOverlay?.alpha == 0f
        headerOverlay?.animate()?.setDuration(250L)?.alpha(if (visible) 1f else 0f)
        footerOverlay?.animate()?.setDuration(250L)?.alpha(if (visible) 1f else 0f)
    }

    override fun onCloseRequested() {
        toggleOverlays()
    }

    /**
     * A positive rating is shown as the user's own in user style. Zero or less falls back to
     * community style, using the current photo's ratio when it is a RatedPhoto and 0 otherwise;
     * for example, 0f on a RatedPhoto with ratio 3.5 shows 3.5 stars with the community
     * description.
     */
    override fun updateUserRating(rating: Float, animated: Boolean) {
        if (rating > 0f) {
            starsView?.ratingStyle = StarView.RatingStyle.User
            starsView?.rating = rating
            starsView?.contentDescription =
                    view?.context?.getString(R.string.photo_rating_user_desc, rating)
        } else {
            starsView?.ratingStyle = StarView.RatingStyle.Community
            val photo = photos?.getOrNull(currentIndex)
            if (photo is RatedPhoto) {
                starsView?.rating = photo.ratio
                starsView?.contentDescription =
                        view?.context?.getString(R.string.photo_rating_community_desc, photo.ratio)
            } else {
                starsView?.rating = 0f
                starsView?.contentDescription =
                        view?.context?.getString(R.string.rating_stars_unrated_desc)
            }
        }
    }

    /**
     * When the panel is GONE, toggleRate runs before the stars are updated.
     */
    override fun onRatingChanged(rating: Float, animated: Boolean) {
        if (captionView?.visibility == View.GONE) {
            toggleRate()
        }
        updateUserRating(rating, animated)
    }

    override fun onCollapsing(handle: View, content: View) {}

    /**
     * A visible handle shows the arrow at 180 degrees, which onExpanding later turns back to 0.
     */
    override fun onHeightKnown(visible: Boolean) {
        if (visible) {
            toggleImageView?.alpha = 1f
            toggleImageView?.rotation = 180f
        } else {
            toggleImageView?.alpha = 0f
        }
    }

    /**
     * Turns the arrow to 0 degrees over 250 ms; only after that does the end action fade it out
     * over 500 ms.
     */
    override fun onExpanding(handle: View, content: View) {
        toggleImageView?.animate()?.rotation(0f)
            ?.setDuration(250L)
            ?.withEndAction { hideArrowAfterAnimation() }
    }

    private fun hideArrowAfterAnimation() {
        toggleImageView?.animate()?.alpha(0f)?.setDuration(500L)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    /**
     * Drops every view reference, including the adapter built in onCreateView, so the next view
     * creation builds fresh ones.
     */
    override fun onDestroyView(view: View) {
        super.onDestroyView(view)
        pager = null
        adapter = null
        headerOverlay = null
        footerOverlay = null
        counterText = null
        subtitleView = null
        profileImageView = null
        panel = null
        toggleImageView = null
        starsView = null
        ratingLabel = null
        captionView = null
        ratingContainer = null
        actionButton = null
        editableStarView = null
    }

    /**
     * With the list cleared, a reattached pager shows zero pages until setPhotos is called again.
     */
    override fun onDetach(view: View) {
        super.onDetach(view)
        pager?.setAdapter(null)
        photos = null
    }

    companion object {
        /**
         * Argument key for the starting page index, and the tag under which each page router holds
         * its detail controller.
         */
        private const val ARGS_PHOTO_INDEX = "PHOTO_INDEX"
        private const val ARGS_PHOTO_DETAIL_CONTROLLER = "PHOTO_DETAIL_CONTROLLER"
    }
}
